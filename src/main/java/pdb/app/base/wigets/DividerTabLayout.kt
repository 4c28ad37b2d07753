package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of tabs with dividers between them and an indicator under the current position.
 */
class DividerTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val indicatorPaint = Paint().apply { color = Color.rgb(0x2E, 0x7D, 0x32) }
    var indicatorPosition = 0f
        private set
    var selectedTab = -1
        private set

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
        showDividers = SHOW_DIVIDER_MIDDLE
        dividerDrawable = android.graphics.drawable.ShapeDrawable().apply {
            paint.color = Color.LTGRAY
            intrinsicWidth = 2
        }
    }

    fun setTabs(titles: List<String>, onTabClick: (Int) -> Unit) {
        removeAllViews()
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                isSingleLine = true
                setPadding(8, 24, 8, 24)
                setOnClickListener { onTabClick(index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        select(0)
    }

    fun select(index: Int) {
        selectedTab = index
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).typeface = if (i == index) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    /**
     * Moves the indicator to position + positionOffset; with updateSelected it also selects that tab.
     */
    fun setScrollPosition(position: Int, positionOffset: Float, updateSelected: Boolean) {
        indicatorPosition = position + positionOffset
        if (updateSelected) select(position)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (childCount == 0) return
        val tabWidth = width.toFloat() / childCount
        val left = indicatorPosition * tabWidth
        canvas.drawRect(left, height - 6f, left + tabWidth, height.toFloat(), indicatorPaint)
    }
}
