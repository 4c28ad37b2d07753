/*
 * Builds the chat input bar in code and routes its events to callbacks set by the host. From top
 * to bottom it stacks the @-mention suggestions, a scrolling row of quick actions, and a tool row
 * holding icon buttons, the text field and send. A text watcher reports typing and spots an @-word
 * before the cursor. The host answers with showMentions, and picking a user swaps the word for a
 * styled mention, with mentionStart carrying the word's position between these steps. Read-only
 * and prompt flags gate sending and the prompt button.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import io.getstream.chat.android.models.User
import pdb.app.base.ui.BottomAction
import pdb.app.base.wigets.LabelImageButton
import pdb.app.chat.R
import pdb.app.chat.databinding.ViewChatInputPanelBinding
import pdb.app.wording.R as WordingR
import unnamed.MentionSpan
import unnamed.dp

/**
 * The chat input: quick actions, the tool buttons (more, photo, GIF, music, prompts, award), the
 * text field and send.
 */
class ChatInputPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val binding: ViewChatInputPanelBinding
    private val actionsLayout = LinearLayout(context)
    private val mentionsLayout = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Index of the @ in the mention being typed. It stays -1 until the watcher finds one, and
     * insertMention relies on it being set.
     */
    private var mentionStart = -1
    private val music: ImageButton
    private val prompt: ImageButton
    private val award: ImageButton
    private var onTyping: () -> Unit = {}
    /**
     * Returns whether the text was accepted. The default refuses, so the field is never cleared
     * until a handler is set.
     */
    private var onSend: (String) -> Boolean = { false }
    private var onAction: (String) -> Unit = {}
    private var onMention: (String, Int) -> Unit = { _, _ -> }
    private var promptActive = false
    private var readOnly = false

    init {
        orientation = VERTICAL
        val tools = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        // Each tool is a 40dp icon button added to the tool row in call order, so the row reads
        // more, photo, GIF, music, prompt and award, then the field and send.
        fun tool(id: Int, icon: Int, label: Int) = LabelImageButton(context).apply {
            this.id = id
            setImageResource(icon)
            contentDescription = context.getString(label)
            background = null
        }.also { tools.addView(it, LayoutParams(40.dp, 40.dp)) }
        val more = tool(R.id.input_more, R.drawable.ic_input_more, WordingR.string.input_more)
        val photo = tool(R.id.input_add_photo, R.drawable.ic_input_photo, WordingR.string.input_photo)
        val gif = tool(R.id.input_gif, R.drawable.ic_input_gif, WordingR.string.input_gif)
        music = tool(R.id.input_add_music, R.drawable.ic_input_music, WordingR.string.input_music)
        prompt = tool(R.id.input_add_promot, R.drawable.ic_input_prompt, WordingR.string.input_prompt)
        award = tool(R.id.input_award, R.drawable.ic_input_award, WordingR.string.input_award)
        val input = ChatEditText(context).apply {
            id = R.id.etChatInput
            maxLines = 4
        }
        val send = TextView(context).apply {
            id = R.id.btnSend
            setText(WordingR.string.common_send)
            setPadding(12.dp, 8.dp, 12.dp, 8.dp)
        }
        // Zero width with weight 1 lets the field take all the space the buttons leave.
        tools.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tools.addView(send)
        // Each quick action passes its own label text to onAction.
        context.resources.getStringArray(WordingR.array.chat_quick_actions).forEach { action ->
            actionsLayout.addView(TextView(context).apply {
                text = action
                setPadding(12.dp, 6.dp, 12.dp, 6.dp)
                setOnClickListener { onAction(action) }
            })
        }
        // The order of adding sets the vertical layout: suggestions above the quick actions, with
        // the tools last.
        addView(mentionsLayout)
        addView(HorizontalScrollView(context).apply { addView(actionsLayout) })
        addView(tools)
        binding = ViewChatInputPanelBinding(this, input, send, more, photo, gif)
        send.setOnClickListener {
            // Read-only blocks sending, and the field is cleared only when onSend reports success.
            if (!readOnly && onSend(input.text.toString())) input.setText("")
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Empty text, such as after a send clears the field, is not reported as typing.
                if (s.isNullOrEmpty()) return
                onTyping()
                val cursor = input.selectionEnd.coerceAtLeast(0)
                // Looks for the nearest @ before the cursor. With the cursor at 0 the search
                // starts at -1 and finds nothing.
                val at = s.lastIndexOf('@', cursor - 1)
                // The @-word counts only if no whitespace lies between the @ and the cursor. In
                // "hi @an" with the cursor at 6, at is 3 and onMention receives "@an" and 3. In
                // "hi @an x" with the cursor at 8, the space rules it out.
                if (at >= 0 && s.substring(at, cursor).none { it.isWhitespace() }) {
                    mentionStart = at
                    onMention(s.substring(at, cursor), at)
                }
            }
        })
    }

    fun setMusicEnable(enable: Boolean) {
        music.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setOnTyping(block: () -> Unit) {
        onTyping = block
    }

    fun setOnSend(block: (String) -> Boolean) {
        onSend = block
    }

    fun setOnActionClick(block: (String) -> Unit) {
        onAction = block
    }

    fun setOnPickImages(block: () -> Unit) = binding.photo.setOnClickListener { block() }

    fun setOnGifClick(block: () -> Unit) = binding.gif.setOnClickListener { block() }

    fun setOnPickMusic(block: () -> Unit) = music.setOnClickListener { block() }

    fun setOnPromptClick(block: () -> Unit) = prompt.setOnClickListener {
        // Flips the flag before the callback, so isPromptActive called inside the callback already
        // returns the new value.
        promptActive = !promptActive
        block()
    }

    fun setOnAwardClick(block: () -> Unit) = award.setOnClickListener { block() }

    fun setOnAddMoreClick(block: () -> Unit) = binding.more.setOnClickListener { block() }

    fun setOnInputMention(block: (String, Int) -> Unit) {
        onMention = block
    }

    /** Lists members for the @-mention being typed; picking one puts a mention in its place. */
    fun showMentions(users: List<User>) {
        // Each call replaces the whole list, and an empty list clears it.
        mentionsLayout.removeAllViews()
        users.forEach { user ->
            mentionsLayout.addView(TextView(context).apply {
                text = user.name
                setPadding(16.dp, 8.dp, 16.dp, 8.dp)
                setOnClickListener { insertMention(user) }
            })
        }
    }

    private fun insertMention(user: User) {
        val input = binding.etChatInput
        val text = SpannableStringBuilder(input.text ?: "")
        // The end is never before mentionStart, so the replaced range stays valid even if the
        // cursor has moved in front of the @.
        val end = input.selectionEnd.coerceAtLeast(mentionStart)
        val mention = "@${user.name}"
        // For example, "hi @an" with mentionStart 3, end 6 and a user named Anna becomes "hi @Anna
        // ". The span then covers 3 to 8, and the cursor lands at 9, after the space.
        text.replace(mentionStart, end, "$mention ")
        // The span covers the mention but not the trailing space, and its exclusive edges keep
        // text typed next to it out of the span.
        text.setSpan(MentionSpan(user.id, context.getColor(pdb.app.base.R.color.pbdgreen_04)), mentionStart, mentionStart + mention.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        input.setText(text)
        input.setSelection(mentionStart + mention.length + 1)
        // Clears the suggestions once one is picked.
        showMentions(emptyList())
    }

    fun isPromptActive(): Boolean = promptActive

    fun setPromptActive(active: Boolean) {
        promptActive = active
        prompt.isSelected = active
    }

    fun setPromptEnable(enable: Boolean) {
        prompt.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setAwardEnable(enable: Boolean) {
        award.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * Cell ids reuse the tool button ids for photo, music and prompt; voice and character have no
     * button in the tool row.
     */
    fun moreActions(): BottomAction.ActionGroup = BottomAction.ActionGroup(
        arrayOf<BottomAction.CellItem>(
            BottomAction.ButtonCell(R.id.input_add_photo, context.getString(WordingR.string.input_photo)),
            BottomAction.ButtonCell(R.id.input_add_voice, context.getString(WordingR.string.input_voice)),
            BottomAction.ButtonCell(R.id.input_add_music, context.getString(WordingR.string.input_music)),
            BottomAction.ButtonCell(R.id.input_add_promot, context.getString(WordingR.string.input_prompt)),
            BottomAction.ButtonCell(R.id.input_add_charactor, context.getString(WordingR.string.input_character)),
        )
    )

    fun setActionsLayoutEnable(enable: Boolean) {
        actionsLayout.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setBottomOffset(px: Int) {
        // Lifts the panel by px with a negative translation, without changing the layout;
        // onKeyboardHidden moves it back.
        translationY = -px.toFloat()
    }

    fun onKeyboardHidden() {
        translationY = 0f
    }

    fun collapse() {
        // Hides the keyboard using this view's window token, drops focus and undoes any bottom
        // offset.
        context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
        binding.etChatInput.clearFocus()
        onKeyboardHidden()
    }

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
        // Disabling the field stops editing, and the send handler also refuses while read-only.
        binding.etChatInput.isEnabled = !readOnly
    }

    fun isReadOnly(): Boolean = readOnly

    fun setText(text: String) {
        binding.etChatInput.setText(text)
        // Places the cursor at the end of the new text.
        binding.etChatInput.setSelection(text.length)
    }
}
