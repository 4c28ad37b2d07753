/*
 * Small chat views built in code. ChatReplyContentView shows the author and text of the message
 * being answered, with a cancel button. HeartProgressView paints a heart outline that fills from
 * the bottom by a fraction from 0 to 1. ChatEditText accepts pasted or dropped images and passes
 * each image's URI and type to a callback.
 */
package pdb.app.chat.widgets

import android.content.ClipDescription
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import io.getstream.chat.android.models.Message
import unnamed.dp

/** The message being replied to, with a cancel button. */
class ChatReplyContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val author = TextView(context).apply { textSize = 12f }
    val text = TextView(context).apply { maxLines = 2 }
    private val cancel = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        background = null
        contentDescription = "cancel"
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(author)
            addView(text)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(cancel, LayoutParams(40.dp, 40.dp))
    }

    fun setCompactStyle() {
        text.maxLines = 1
        // Keeps the current vertical padding and changes only the sides.
        setPadding(12.dp, paddingTop, 4.dp, paddingBottom)
    }

    fun setColors(background: Int, textColor: Int) {
        setBackgroundColor(background)
        author.setTextColor(textColor)
        text.setTextColor(textColor)
    }

    fun setMessage(message: Message) {
        author.text = message.user.name
        // With no text, shows the type of the first attachment, or nothing if there are no
        // attachments.
        text.text = message.text.ifEmpty { message.attachments.firstOrNull()?.type.orEmpty() }
    }

    fun setOnCancel(block: () -> Unit) {
        cancel.setOnClickListener { block() }
    }
}

/** A heart that fills from the bottom with the closeness progress (0 to 1). */
class HeartProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var progress = 0f
        private set
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE5, 0x39, 0x35); style = Paint.Style.STROKE; strokeWidth = 2.dp.toFloat() }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE5, 0x39, 0x35) }

    fun setProgress(progress: Float) {
        // Values outside 0 to 1 are clamped, and then the view redraws.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    /**
     * Always measures 40dp square, whatever the parent asks for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(40.dp, 40.dp)

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val heart = Path().apply {
            // Two mirrored cubic curves run from the bottom tip at 85% of the height up to the
            // notch at 30% and back down.
            moveTo(w / 2, h * 0.85f)
            cubicTo(w * 0.05f, h * 0.5f, w * 0.2f, h * 0.05f, w / 2, h * 0.3f)
            cubicTo(w * 0.8f, h * 0.05f, w * 0.95f, h * 0.5f, w / 2, h * 0.85f)
        }
        canvas.save()
        // Clipping to the lower part fills only that share. At progress 0.25 in a view 100 px
        // tall, the fill starts at 75 px.
        canvas.clipRect(0f, h * (1 - progress), w, h)
        canvas.drawPath(heart, fill)
        canvas.restore()
        // The outline is drawn after the clip is restored, so it always shows in full.
        canvas.drawPath(heart, outline)
    }
}

/** The chat input: hands on images pasted or dropped into it. */
class ChatEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    private var onImage: ((Uri, String) -> Unit)? = null

    init {
        // Registers only for image MIME types; other content keeps the default handling.
        ViewCompat.setOnReceiveContentListener(this, arrayOf("image/*")) { _, payload ->
            val split = payload.partition { it.uri != null }
            val rest = split.second
            val clip = split.first?.clip
            if (clip != null) {
                for (i in 0 until clip.itemCount) {
                    // Every item is reported with the clip's first MIME type, or the unknown type
                    // if that is null. Even with no callback set, the images are still removed
                    // from the payload.
                    onImage?.invoke(clip.getItemAt(i).uri, clip.description.getMimeType(0) ?: ClipDescription.MIMETYPE_UNKNOWN)
                }
            }
            rest
        }
    }

    fun setOnInputImageReceived(block: (Uri, String) -> Unit) {
        onImage = block
    }

}
