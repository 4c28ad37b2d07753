/*
 * A search picker for music tracks that reuses the shared search sheet with its own path and
 * result type. Each track is labelled as title and artist, and picking one hands it to the
 * caller's callback.
 */
package pdb.app.fundation.music

import androidx.fragment.app.FragmentManager
import com.google.gson.reflect.TypeToken
import pdb.app.fundation.giphy.SearchPickerSheet

data class MusicTrack(val id: String, val title: String, val artist: String, val preview: String)

class DeezerMusicPicker : SearchPickerSheet<MusicTrack>() {
    override val path = "music/search"
    /**
     * The anonymous TypeToken keeps the List<MusicTrack> element type, which Gson needs to build
     * MusicTrack objects.
     */
    override val type: java.lang.reflect.Type = object : TypeToken<List<MusicTrack>>() {}.type
    private var onPick: (MusicTrack) -> Unit = {}

    /**
     * For example, title "Song" and artist "Band" give "Song · Band".
     */
    override fun label(item: MusicTrack) = "${item.title} · ${item.artist}"

    override fun pick(item: MusicTrack) = onPick(item)

    companion object {
        fun show(fm: FragmentManager, current: MusicTrack?, immediately: Boolean, onPick: (MusicTrack) -> Unit) {
            DeezerMusicPicker().apply { this.onPick = onPick }.show(fm, "DeezerMusicPicker")
        }
    }
}
