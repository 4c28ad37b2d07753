package pdb.app.base.wigets.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A banner of a title line and an action line. */
class TwoLineActionBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val title = TextView(context)
    val action = TextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(action)
    }
}
