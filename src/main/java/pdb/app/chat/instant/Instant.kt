/*
 * Tracks the state of an instant chat and builds its action sheets. InstantChatManager is a
 * main-thread singleton. update receives a channel's end time and both sides' message counts,
 * turns them into a closeness score and a timer, and publishes these with the session state
 * through LiveData. A handler re-posts the timer every second so observers can redraw a countdown.
 * endSession, disconnect and findAnother end or replace the session, while InstantActionSheet and
 * InstantChatGuideSheet build their dialogs in code.
 */
package pdb.app.chat.instant

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.getstream.chat.android.client.ChatClient
import pdb.app.base.router.Router
import pdb.app.chat.R
import pdb.app.wording.R as WordingR
import unnamed.AppPrefs
import unnamed.dp

/**
 * The instant-chat session: when it ends, how close the two have grown (0 to 100) and its state.
 */
object InstantChatManager {
    enum class State { IDLE, CHATTING, EXIT, MATCHING }

    /**
     * endAt is a wall-clock time in milliseconds, compared against System.currentTimeMillis;
     * Long.MIN_VALUE marks a session with no end.
     */
    data class Timer(val endAt: Long)

    private val timerData = MutableLiveData(Timer(Long.MIN_VALUE))
    private val progressData = MutableLiveData(0)
    private val stateData = MutableLiveData(State.IDLE)
    /**
     * Holds the channel ids already greeted; the set is never cleared, so it lasts as long as the
     * process.
     */
    private val greeted = mutableSetOf<String>()
    /**
     * Every LiveData write here uses setValue, so update and endSession must be called on the main
     * thread, where this handler also runs the tick.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val timer = timerData.value ?: return
            // Setting the same Timer again makes observers fire every second so they can recompute
            // the time left.
            timerData.value = timer
            // Keeps ticking until one second past the end. With endAt at 10000 and now at 10500 it
            // posts again; at 11000 it stops. An untimed session stops after one tick.
            if (timer.endAt != Long.MIN_VALUE && timer.endAt > System.currentTimeMillis() - 1000) handler.postDelayed(this, 1000)
        }
    }
    /**
     * Channel id of the current session; only findAnother clears it.
     */
    private var session: String? = null

    val timer: LiveData<Timer> = timerData
    val progress: LiveData<Int> = progressData
    val state: LiveData<State> = stateData

    /** Follows an instant channel: its end time and the closeness, which grows as both sides write. */
    fun update(cid: String, endAt: Long, mine: Int, theirs: Int) {
        // A new channel id starts a fresh CHATTING session. The same id after endSession stays
        // ended, because endSession leaves session set.
        if (session != cid) {
            session = cid
            stateData.value = State.CHATTING
        }
        if (stateData.value != State.CHATTING) return
        // Closeness is 20 per message of whichever side has written less. For example, 3 and 7
        // messages give 60, and 5 and 9 reach the cap of 100.
        val progress = (minOf(mine, theirs) * 20).coerceAtMost(100)
        // At full closeness the two are friends and the session is no longer timed.
        val end = if (progress == 100) Long.MIN_VALUE else endAt
        // The tick restarts only when the end time changes, so repeated updates with the same end
        // don't pile up callbacks. Calling removeCallbacks first keeps at most one tick pending.
        if (timerData.value?.endAt != end) {
            timerData.value = Timer(end)
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, 1000)
        }
        if (progressData.value != progress) progressData.value = progress
    }

    /**
     * Returns true only the first time for a channel id, because add reports whether the id was
     * new.
     */
    fun shouldGreet(cid: String): Boolean = greeted.add(cid)

    fun endSession(byUser: Boolean) {
        handler.removeCallbacks(tick)
        timerData.value = Timer(Long.MIN_VALUE)
        // A user ending the session goes to IDLE and any other end goes to EXIT. Either way the
        // timer stops and resets to no end.
        stateData.value = if (byUser) State.IDLE else State.EXIT
    }

    /**
     * EXIT, CHATTING and MATCHING all count as not finished.
     */
    fun isFinished(): Boolean = stateData.value == State.IDLE

    fun leave(cid: String) {
        // Marks the channel with the current user's id, or an empty string if no one is signed in.
        // Any exception thrown by the call is swallowed.
        runCatching { ChatClient.instance().updateChannel(cid, mapOf("instantLeft" to ChatClient.instance().currentUser?.id.orEmpty())) }
    }

    fun disconnect(cid: String) {
        leave(cid)
        // After leaving, the session ends as EXIT, not IDLE.
        endSession(false)
    }

    /** Leaves this instant chat and opens the matching of another one. */
    fun findAnother(cid: String) {
        leave(cid)
        // Clearing the session lets the next update start CHATTING again, even for a channel id
        // that was used before.
        session = null
        stateData.value = State.MATCHING
        Router.tryRoute("pdb://instant/match")
    }
}

/** A sheet with a title, a text with links, and a left and a right action. */
class InstantActionSheet : DialogFragment() {
    private var title = ""
    private var leftText = ""
    private var rightText = ""
    private var content: CharSequence = ""
    private var stacked = false
    /**
     * Receives the clicked button, whose id is tvLeftAction or tvRightAction, so a single callback
     * can tell the two actions apart.
     */
    private var onClick: (View) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        fun action(id: Int, text: String) = Button(context).apply {
            this.id = id
            this.text = text
            setOnClickListener { view ->
                dismiss()
                onClick(view)
            }
        }
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(TextView(context).apply { text = title; textSize = 18f })
                // LinkMovementMethod makes clickable spans in the content respond to taps.
                addView(TextView(context).apply { text = content; movementMethod = LinkMovementMethod.getInstance() })
                addView(LinearLayout(context).apply {
                    // When stacked is set, the two buttons sit one above the other instead of side
                    // by side.
                    orientation = if (stacked) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                    addView(action(R.id.tvLeftAction, leftText))
                    addView(action(R.id.tvRightAction, rightText))
                })
            })
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        /**
         * All settings go into fields of the new instance before show, not into its arguments.
         */
        fun show(fm: FragmentManager, title: String, left: String, right: String, content: CharSequence, stacked: Boolean = false, onClick: (View) -> Unit) {
            InstantActionSheet().apply {
                this.title = title
                this.leftText = left
                this.rightText = right
                this.content = content
                this.stacked = stacked
                this.onClick = onClick
            }.show(fm, "InstantActionSheet")
        }
    }
}

/** How instant chats work; shown once, then the "instantChatGuideDone" preference is set. */
class InstantChatGuideSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // The preference is set as soon as the dialog is built, before the user reads the guide or
        // taps OK.
        AppPrefs.putBoolean("instantChatGuideDone", true)
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(TextView(context).apply { setText(WordingR.string.instant_chat_guide) })
                // The share URL appears only when the arguments carry one.
                arguments?.getString("shareUrl")?.let { url -> addView(TextView(context).apply { text = url }) }
                addView(Button(context).apply { setText(WordingR.string.common_ok); setOnClickListener { dismiss() } })
            })
        }
    }
}
