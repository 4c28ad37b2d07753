package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import pdb.app.base.R
import unnamed.PageState
import unnamed.dp
import unnamed.typefaceWithWeight

open class PBDTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    fun setFontWeight(weight: Int) {
        typeface = typefaceWithWeight(typeface, weight, false)
    }

    /** A builder of styled text; style runs on it first. */
    class StyledBuilder(style: (StyledBuilder) -> Unit) : SpannableStringBuilder() {
        init {
            style(this)
        }
    }
}

/** A link span that hands its url to onClick. */
class RouterURLSpan(private val url: String, private val onClick: (String) -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick(url)

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}

/** A small round count; hidden at zero. */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    init {
        setTextColor(Color.WHITE)
        textSize = 11f
        gravity = Gravity.CENTER
        minWidth = 18.dp
        setPadding(5.dp, 1.dp, 5.dp, 1.dp)
        background = GradientDrawable().apply { setColor(context.getColor(R.color.sematic_error)); cornerRadius = 9.dp.toFloat() }
    }

    fun setBadgeCount(count: Int) {
        text = if (count > 99) "99+" else count.toString()
        visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}


/** An empty page: a text and action buttons under it. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val textView = TextView(context).apply { gravity = Gravity.CENTER; setPadding(24.dp, 0, 24.dp, 12.dp) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(textView)
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun addAction(text: CharSequence): View = Button(context).apply { this.text = text }.also { addView(it) }
}

/**
 * Shows its content views in NONE and an empty view in EMPTY; with setShowBgByState its
 * background shows only outside NONE.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var currentState: PageState = PageState.NONE
        private set
    private var contentViews: List<View> = emptyList()
    private var showBgByState = false
    private var fadeOut = true
    private var emptyGravity = Gravity.CENTER
    private var emptyView: EmptyView? = null
    private var onRetry: () -> Unit = {}

    fun setState(state: PageState) {
        val previous = currentState
        currentState = state
        if (state == PageState.EMPTY) contentViews.forEach { it.visibility = View.GONE }
        if (previous == PageState.EMPTY && state != PageState.EMPTY) contentViews.forEach { it.visibility = View.VISIBLE }
        emptyView?.visibility = if (state == PageState.EMPTY) View.VISIBLE else View.GONE
        background?.alpha = if (showBgByState && state == PageState.NONE) 0 else 255
        if (state == PageState.ERROR) {
            setOnClickListener { onRetry() }
        }
    }

    fun setShowBgByState(show: Boolean) {
        showBgByState = show
        setState(currentState)
    }

    fun setContentViews(vararg views: View) {
        contentViews = views.toList()
        setState(currentState)
    }

    fun attach(vararg views: View) = setContentViews(*views)

    fun setOnErrorRetryClick(block: () -> Unit) {
        onRetry = block
    }

    fun setShowByFadeOut(fade: Boolean) {
        fadeOut = fade
    }

    fun setEmptyGravity(gravity: Int) {
        emptyGravity = gravity
    }

    fun setEmptyBinding(bind: (View) -> Unit) {
        val view = emptyView ?: EmptyView(context).also {
            emptyView = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, emptyGravity))
        }
        bind(view)
        setState(PageState.EMPTY)
    }
}

/** An icon button that writes its content description on a dark pill over its placeholder icon, widened to fit the word. */
class LabelImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs) {
    private val pill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xB0000000.toInt() }
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 11.dp.toFloat()
        textAlign = Paint.Align.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(maxOf(measuredWidth, paint.measureText(contentDescription?.toString().orEmpty()).toInt() + 8.dp), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val label = contentDescription?.toString() ?: return
        val half = paint.measureText(label) / 2 + 3.dp
        canvas.drawRoundRect(width / 2f - half, height / 2f - 8.dp, width / 2f + half, height / 2f + 8.dp, 8.dp.toFloat(), 8.dp.toFloat(), pill)
        canvas.drawText(label, width / 2f, (height - paint.ascent() - paint.descent()) / 2, paint)
    }
}

/**
 * The screen's top bar: a back button, a centre title area, and actions at the end. Clicks on the
 * back button and on the bar's own children with ids go to the click listener.
 */
class AppTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val back = LabelImageButton(context).apply {
        id = R.id.nav_back
        setImageResource(R.drawable.ic_back)
        contentDescription = context.getString(R.string.common_back)
        background = null
    }
    private val center = FrameLayout(context)
    private val end = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val actions = mutableListOf<View>()
    private var listener: OnClickListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(back, LayoutParams(48.dp, 48.dp))
        addView(center, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(end, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setClickListener(listener: OnClickListener) {
        this.listener = listener
        back.setOnClickListener(listener)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== center && child !== end && child.id != View.NO_ID) child.setOnClickListener(listener)
        }
    }

    fun setCenterView(view: View, replaceTitle: Boolean) {
        if (replaceTitle) center.removeAllViews()
        center.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun addEndView(view: View, width: Int, height: Int) {
        end.addView(view, LayoutParams(width, height))
    }

    fun addActionView(view: View) {
        end.addView(view, 0, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        actions += view
    }

    fun resetActions() {
        actions.forEach { end.removeView(it) }
        actions.clear()
    }

    fun addIconButton(id: Int, icon: Int, tint: Int): ImageButton = LabelImageButton(context).apply {
        this.id = id
        setImageResource(icon)
        setColorFilter(tint)
        background = null
    }.also { end.addView(it, LayoutParams(40.dp, 40.dp)) }
}

