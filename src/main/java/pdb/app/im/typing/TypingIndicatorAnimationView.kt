/*
 * Shows a small text whose trailing dots grow and reset while the view is attached to a window. A
 * runnable posted on the view's own queue drives the cycle, starting on attach and removed on
 * detach.
 */
package pdb.app.im.typing

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/** "typing" text whose dots cycle while it shows. */
class TypingIndicatorAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val textView = TextView(context).apply { textSize = 10f }
    /**
     * base holds the text without dots, so each tick adds dots to the clean text rather than to
     * dots already shown.
     */
    private var base: CharSequence = ""
    private var dots = 0
    private val tick = object : Runnable {
        override fun run() {
            // The count runs 0, 1, 2, 3 and back to 0 every 400 ms. With base "typing" this shows
            // "typing.", "typing..", "typing..." and then "typing".
            dots = (dots + 1) % 4
            textView.text = base.toString() + ".".repeat(dots)
            postDelayed(this, 400)
        }
    }

    init {
        addView(textView)
    }

    fun setText(text: CharSequence) {
        base = text
        textView.text = text
    }

    fun setColor(color: Int) = textView.setTextColor(color)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post(tick)
    }

    override fun onDetachedFromWindow() {
        // Removing the runnable ends the loop, which otherwise keeps posting itself.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
