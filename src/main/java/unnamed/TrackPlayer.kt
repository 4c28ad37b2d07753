/*
 * Plays one MediaPlayer at a time and publishes its URL and state as LiveData, where null means
 * nothing is loaded. play resumes a paused copy of the same track; otherwise it releases the old
 * player and prepares a new one asynchronously, and the state reads Playing only once preparation
 * finishes. LiveData's value setter needs the main thread, so these methods must be called there.
 * Players holds one shared instance.
 */
package unnamed

import android.media.MediaPlayer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Plays one profile track at a time and reports what plays as LiveData.
 */
class TrackPlayer {
    enum class State { None, Playing, Paused }

    data class Playback(private val url: String, private val state: State) {
        fun url(): String = url

        fun state(): State = state
    }

    private val playback = MutableLiveData<Playback?>(null)
    private var player: MediaPlayer? = null

    fun playback(): LiveData<Playback?> = playback

    fun play(url: String) {
        val current = playback.value
        // Resumes only when the same URL is paused; the same URL while playing goes on to restart
        // from the beginning.
        if (current?.url() == url && current.state() == State.Paused) {
            player?.start()
            playback.value = current.copy(state = State.Playing)
            return
        }
        stop()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener {
                it.start()
                // Until preparation ends the LiveData stays null, because stop has just cleared
                // it.
                playback.value = Playback(url, State.Playing)
            }
            // On completion the player is released and the state cleared, the same as an explicit
            // stop.
            setOnCompletionListener { stop() }
            prepareAsync()
        }
    }

    fun pause() {
        // Does nothing while no playback is reported, which includes the time a new track is still
        // preparing.
        val current = playback.value ?: return
        player?.pause()
        playback.value = current.copy(state = State.Paused)
    }

    fun stop() {
        player?.release()
        player = null
        playback.value = null
    }
}

object Players {
    private val trackPlayer = TrackPlayer()

    fun trackPlayer(): TrackPlayer = trackPlayer
}
