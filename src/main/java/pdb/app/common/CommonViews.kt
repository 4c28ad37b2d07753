/*
 * Shows a single-line name followed by an optional, smaller note.
 */
package pdb.app.common.billing

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A user's name with an optional extra note after it. */
class UsernameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val textView = TextView(context).apply { maxLines = 1 }
    private val extraView = TextView(context).apply { textSize = 12f; visibility = GONE }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(textView)
        addView(extraView)
    }

    /**
     * Colors the name and the note alike.
     */
    fun setTextColor(color: Int) {
        textView.setTextColor(color)
        extraView.setTextColor(color)
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setExtraInfo(text: String?) {
        // Prefixes the note with a space to set it apart from the name. null hides the note, while
        // an empty string leaves it visible but blank.
        extraView.text = text?.let { " $it" }
        extraView.visibility = if (text == null) GONE else VISIBLE
    }
}
