/*
 * Supplies the chat screen's host activity and three UI pieces placed around the conversation.
 * ChatActivity reads a ChatIntentData extra stored under EXTRA_CHAT and installs a ChatFragment
 * once. ChatInputBottom is a Compose row that follows a LiveData panel state. ChatPromptsView is a
 * classic View whose prompt, shuffle and swipe callbacks are set by its owner after construction.
 * ShowChatHeartIntroFragment builds its dialog only from a float argument, so it can be rebuilt
 * after recreation.
 */
package pdb.app.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import kotlin.math.abs
import pdb.app.base.ui.BaseActivity
import pdb.app.im.api.ChatIntentData
import pdb.app.wording.R as WordingR
import unnamed.BottomPanelState
import unnamed.LocalAppColors
import unnamed.dp
import unnamed.replaceFragment
import unnamed.withArgs

/** Hosts the chat screen for the ChatIntentData in its intent. */
class ChatActivity : BaseActivity(true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // ChatFragment, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            val data = intent.getParcelableExtra<ChatIntentData>(EXTRA_CHAT)
            // Without the extra the fragment still gets an empty argument bundle rather than none.
            replaceFragment(if (data != null) ChatFragment.newInstance(data) else ChatFragment().withArgs {})
        }
    }

    companion object {
        /**
         * Intent extra key under which the activity expects its ChatIntentData.
         */
        const val EXTRA_CHAT = "chatTargetInfo"
    }
}

/** Under the input: the award entry when the panel state asks for it. */
@Composable
fun ChatInputBottom(panelState: LiveData<BottomPanelState>, onAwardClick: () -> Unit) {
    // Before the LiveData has a value, a default-constructed BottomPanelState is observed.
    val state by panelState.observeAsState(BottomPanelState())
    if (state.showAward) {
        // When showAward is false nothing is emitted, so the row takes no space at all.
        BasicText(
            stringResource(WordingR.string.chat_send_award),
            Modifier.fillMaxWidth().clickable { onAwardClick() }.padding(androidx.compose.ui.unit.Dp(12f)),
            style = TextStyle(color = LocalAppColors.current.accent),
        )
    }
}

/** A card of conversation prompts with a shuffle action; a sideways swipe dismisses it. */
class ChatPromptsView(context: Context, private val viewModel: ChatViewModel) : LinearLayout(context) {
    private val list = LinearLayout(context).apply { orientation = VERTICAL }
    private val shuffle = TextView(context).apply { setText(WordingR.string.chat_prompts_shuffle); setPadding(0, 8.dp, 0, 0) }
    /**
     * Callbacks start as no-ops, so taps or flings before the owner registers handlers do nothing.
     */
    private var onPrompt: (String) -> Unit = {}
    private var onDismiss: () -> Unit = {}
    private val swipe = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector keep receiving the rest of the gesture;
        // without it onFling would never fire.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling with velocityX -900 and velocityY 200 dismisses, one with 150 and 600 does
            // not; the event counts as consumed either way.
            if (abs(velocityX) > abs(velocityY)) onDismiss()
            return true
        }
    })

    init {
        orientation = VERTICAL
        setBackgroundColor(0xFFF1F3F4.toInt())
        setPadding(16.dp, 12.dp, 16.dp, 12.dp)
        addView(list)
        addView(shuffle)
    }

    /**
     * Touches on the card itself go only to the swipe detector, while prompt rows and the shuffle
     * text consume their own taps through click listeners.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = swipe.onTouchEvent(event)

    fun setOnPromptClick(block: (String) -> Unit) {
        onPrompt = block
    }

    fun setOnShuffleClick(block: () -> Unit) = shuffle.setOnClickListener { block() }

    fun setOnSwipeDismiss(block: () -> Unit) {
        onDismiss = block
    }

    fun setPrompts(prompts: List<String>) {
        // Rows are rebuilt from scratch on every call; an empty list leaves only the shuffle
        // action visible.
        list.removeAllViews()
        prompts.forEach { prompt ->
            list.addView(TextView(context).apply {
                text = prompt
                setPadding(0, 6.dp, 0, 6.dp)
                // The lambda reads the onPrompt field at click time, so a handler set after
                // setPrompts still applies to rows already built.
                setOnClickListener { onPrompt(prompt) }
            })
        }
    }

    fun setShown(shown: Boolean) {
        // GONE rather than INVISIBLE, so the hidden card also frees its layout space.
        visibility = if (shown) VISIBLE else GONE
    }
}

/** Explains the heart meter at the given progress. */
class ShowChatHeartIntroFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // getFloat returns 0 when the argument is missing.
        val progress = requireArguments().getFloat("progress")
        return Dialog(requireContext()).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(pdb.app.chat.widgets.HeartProgressView(context).apply { setProgress(progress) })
                // The percent is truncated, not rounded: progress 0.456 shows 45.
                addView(TextView(context).apply { text = context.getString(WordingR.string.chat_heart_intro, (progress * 100).toInt()) })
            })
        }
    }

    companion object {
        /**
         * Progress travels in the arguments bundle so onCreateDialog can rebuild the same dialog
         * after recreation.
         */
        fun newInstance(progress: Float) = ShowChatHeartIntroFragment().apply { arguments = Bundle().apply { putFloat("progress", progress) } }
    }
}
