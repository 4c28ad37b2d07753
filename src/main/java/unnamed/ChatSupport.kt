/*
 * Shared chat helpers: preferences and once-a-day gates, process-wide flags for the open channel
 * and a pending permission request, and Android text, dialog and fragment utilities. AppPrefs,
 * LocalSwitches and cancelAction all reach the application through AppContext, so AppContext.app
 * must be set before any of them is used. SpanEditableFactory attaches a SpanDeleteWatcher to each
 * Editable it creates, so text built through it loses matching spans whole when a deletion reaches
 * them. AppAlert and AwardDetailDialog build their views inside show, every time they are shown.
 */
package unnamed

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.NoCopySpan
import android.text.SpanWatcher
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import pdb.app.base.ui.BaseAdapter

/** The application, set when it starts. */
object AppContext {
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var app: Application
}

object AppPrefs {
    /**
     * A getter, so each access looks up the "app" preferences through the application again
     * instead of holding one instance.
     */
    private val prefs: SharedPreferences get() = AppContext.app.getSharedPreferences("app", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    /**
     * apply writes to disk in the background, but a get in the same process right after already
     * sees the new value.
     */
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** Runs block when the day stored for key is not today, and stores today. */
    fun dayValid(key: String, block: () -> Unit) {
        // The stored day is the local date as yyyy-MM-dd with US digits, so block runs at most
        // once per calendar day in the device's time zone: the first call on a date runs it, and
        // later calls that date skip it.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        if (prefs.getString("$key.day", null) != today) {
            // Today is stored before block runs, so a block that throws still counts as done for
            // the day.
            prefs.edit().putString("$key.day", today).apply()
            block()
        }
    }
}

object LocalSwitches {
    /**
     * Switch keys get a "switch." prefix and read as false when never stored.
     */
    fun getBoolean(key: String): Boolean = AppPrefs.getBoolean("switch.$key")
}

/** The channel on screen, whose notifications are not shown. */
object NotificationTracker {
    /**
     * Only setCurrentChannel writes it; null means no channel is marked.
     */
    var currentChannel: String? = null
        private set

    fun setCurrentChannel(cid: String?) {
        currentChannel = cid
    }
}

/** Asks for the notification permission once at a time. */
object PermissionRequester {
    private var requesting = false

    fun request(context: Context, scene: String?, launcher: ActivityResultLauncher<String>) {
        // Nothing happens below Android 13, where POST_NOTIFICATIONS is not a runtime permission,
        // or while an earlier request is still marked as running.
        if (requesting || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED) return
        // The flag stays set until reset is called, so the caller has to call reset when the
        // launcher's result arrives, or no later request will launch.
        requesting = true
        launcher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    fun reset() {
        requesting = false
    }
}

/** Takes a photo into the given Uri and hands it on. */
class ImageCaptureHelper(private val fragment: Fragment, private val onCaptured: (Uri) -> Unit) {
    /**
     * Holds the target Uri between capture and the result callback.
     */
    private var pending: Uri? = null
    /**
     * registerForActivityResult has to run while the fragment is being set up, so this helper must
     * be built during the fragment's initialization, not later.
     */
    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = pending
        // onCaptured gets the Uri from the latest capture, and only when the camera reports the
        // picture as taken.
        if (taken && uri != null) onCaptured(uri)
    }

    fun capture(uri: Uri) {
        pending = uri
        launcher.launch(uri)
    }
}

/** Keeps the bottom panels and the keyboard apart. */
class InputPanelHelper {
    interface Panel {
        fun isKeepOpen(): Boolean
    }

    private var current: Panel? = null
    private var enabled = true

    /**
     * While disabled, show is ignored and any current panel stays.
     */
    fun show(panel: Panel) {
        if (enabled) current = panel
    }

    fun isShowing(): Boolean = current != null

    fun currentPanel(): Panel? = current

    /**
     * hide clears the panel even while disabled.
     */
    fun hide() {
        current = null
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}

/**
 * A colored span that also carries the mentioned user's id, so the id can be read back out of the
 * text.
 */
class MentionSpan(val userId: String, color: Int) : ForegroundColorSpan(color)

/** Deletes a whole matching span when a deletion reaches into it. */
class SpanDeleteWatcher(private val input: () -> TextView?, private val predicate: (Any) -> Boolean) : SpanWatcher, android.text.TextWatcher, NoCopySpan {
    /**
     * Set while the deferred delete runs, so the text change that delete causes is not handled
     * here again.
     */
    private var removing = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Only deletions are handled: at least one character removed and fewer inserted in its
        // place. A backspace gives count 1 and after 0.
        if (removing || count == 0 || after >= count || s !is Spannable) return
        // Picks the first span that matches predicate, overlaps the removed range and ends after
        // its start.
        val span = s.getSpans(start, start + count, Any::class.java).firstOrNull { predicate(it) && s.getSpanEnd(it) > start } ?: return
        val spanStart = s.getSpanStart(span)
        val spanEnd = s.getSpanEnd(span)
        // The span is removed now, but the rest of its characters are deleted in a posted task,
        // after the current edit has been applied.
        s.removeSpan(span)
        input()?.post {
            val text = input()?.editableText ?: return@post
            removing = true
            // By then count characters are gone, so the old end shifts back by count, clamped to
            // the text length. For a span at 5..12 hit by a one-character backspace, the end
            // becomes 11 and 5..11 is deleted.
            val end = minOf(spanEnd - count, text.length)
            // Skipped when the start lies past the clamped end, for example when the text got
            // shorter in between.
            if (spanStart in 0..end) text.delete(spanStart, end)
            removing = false
        }
    }

    /**
     * Only beforeTextChanged acts; this and the other callbacks below do nothing.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}

    override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) {}

    override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {}

    override fun onSpanChanged(text: Spannable, what: Any, ostart: Int, oend: Int, nstart: Int, nend: Int) {}
}

class SpanEditableFactory(private val watcher: SpanDeleteWatcher) : Editable.Factory() {
    override fun newEditable(source: CharSequence): Editable = SpannableStringBuilder(source).apply {
        // INCLUSIVE_INCLUSIVE keeps the watcher spanning the whole text as it grows at either end,
        // even when the text starts out empty.
        setSpan(watcher, 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    }
}

object TimeFormatter {
    /**
     * Minutes and seconds, each padded to two digits. 125 gives "02:05", and minutes are not
     * capped, so 3725 gives "62:05".
     */
    fun formatCountdown(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}

object DateFormatter {
    fun formatDay(timeMillis: Long): String {
        val day = Calendar.getInstance().apply { timeInMillis = timeMillis }
        val today = Calendar.getInstance()
        // Year and day of year are both compared in the default time zone; when both match, the
        // label is "Today".
        return if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            "Today"
        } else {
            // A new formatter is made on each call, with English month abbreviations from
            // Locale.US.
            SimpleDateFormat("MMM d, yyyy", Locale.US).format(Date(timeMillis))
        }
    }
}

class TypefaceColorSpan(private val typeface: Typeface, private val color: Int) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        // Drawing reuses the measuring step so the drawn typeface always matches the measured one,
        // then adds the color, which has no effect on measurement.
        updateMeasureState(paint)
        paint.color = color
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = typeface
    }
}

/** Binds a fragment's view once it exists and drops the binding with the view. */
class ViewBindingDelegate<F : Fragment, T>(private val bind: (F) -> T) : ReadOnlyProperty<F, T> {
    private var binding: T? = null

    override fun getValue(thisRef: F, property: KProperty<*>): T {
        // The cached binding is returned until the view lifecycle it was made under is destroyed.
        binding?.let { return it }
        // viewLifecycleOwner throws when the fragment has no view, so the property can only be
        // read while the view exists.
        val owner = thisRef.viewLifecycleOwner
        // An observer is added only when a new binding is made. It clears the cache when that view
        // is destroyed, so the first read after the view is recreated binds the new view.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
        return bind(thisRef).also { binding = it }
    }
}

interface OnItemClickListener {
    fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int)
}

interface OnItemLongClickListener {
    fun onItemLongClick(adapter: BaseAdapter<*, *>, view: View, position: Int)
}

/** A modal alert: title, message and a row of action buttons; a tap dismisses it. */
class AppAlert(
    context: Context,
    private val title: CharSequence?,
    private val message: CharSequence?,
    private val onClick: ((View) -> Unit)? = null,
) : Dialog(context) {
    class Action(val id: Int, val text: CharSequence, val textColor: Int, val emphasis: Boolean = false)

    /**
     * With no actions set, the button row is empty and only the title and message show.
     */
    private var actions: Array<Action> = emptyArray()
    private var vertical = false

    /**
     * Returns the same alert so the call can be chained before show.
     */
    fun setActions(actions: Array<Action>, vertical: Boolean): AppAlert = apply {
        this.actions = actions
        this.vertical = vertical
    }

    override fun show() {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding values are raw pixels, not dp.
            setPadding(48, 48, 48, 24)
            // Title and message views are added only when they are non-null.
            title?.let { addView(TextView(context).apply { text = it; textSize = 18f; typeface = Typeface.DEFAULT_BOLD }) }
            message?.let { addView(TextView(context).apply { text = it }) }
            addView(LinearLayout(context).apply {
                orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                actions.forEach { action ->
                    addView(Button(context).apply {
                        id = action.id
                        text = action.text
                        setTextColor(action.textColor)
                        if (action.emphasis) typeface = Typeface.DEFAULT_BOLD
                        // Each button dismisses the dialog first, then passes the clicked button
                        // to onClick, whose id tells which Action was chosen.
                        setOnClickListener { view ->
                            dismiss()
                            onClick?.invoke(view)
                        }
                    })
                }
            })
        }
        // The whole view is rebuilt on every show, so actions set after an earlier show appear the
        // next time.
        setContentView(content)
        super.show()
    }

    /**
     * An empty companion so extensions such as cancelAction can be called as
     * AppAlert.cancelAction().
     */
    companion object
}

/**
 * Uses the platform button2 id, so an onClick handler can recognize cancel by that id.
 */
fun AppAlert.Companion.cancelAction(): AppAlert.Action =
    AppAlert.Action(android.R.id.button2, AppContext.app.getString(pdb.app.wording.R.string.common_cancel), AppContext.app.getColor(pdb.app.base.R.color.gray_02))

/** The details of an award sent in chat. */
class AwardDetailDialog(context: Context, private val award: Award) : Dialog(context) {
    override fun show() {
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = award.name; textSize = 18f })
            // The coin count is formatted into the award_coins string.
            addView(TextView(context).apply { text = context.getString(pdb.app.wording.R.string.award_coins, award.coins) })
        })
        super.show()
    }
}
