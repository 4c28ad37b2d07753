/*
 * Shared helpers: unit conversion, colour and font lookup, view effects, fragment display, links,
 * logging, window insets, readers for chat messages and users, an image picker config and a
 * single-voice audio player.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import github.leavesczy.matisse.Matisse
import github.leavesczy.matisse.MediaType
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * This uses the system display density and adds 0.5 before truncating. At density 2.625, 10.dp
 * gives 26.25 + 0.5 = 26.75, which becomes 26.
 */
val Number.dp: Int
    get() = (toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun dpToPx(dp: Int, context: Context?): Int = (dpToPxF(dp, context) + 0.5f).toInt()

/**
 * The given context's density is used; a null context falls back to the system resources.
 */
fun dpToPxF(dp: Int, context: Context?): Float = dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density

fun Fragment.getColorCompat(id: Int): Int = requireContext().resolveColor(id)

fun Context.resolveColor(id: Int): Int = ContextCompat.getColor(this, id)

/**
 * Below API 28 the italic flag is ignored and the weight becomes bold at 600 or more and normal
 * below, so 500 is drawn normal.
 */
fun typefaceWithWeight(base: Typeface?, weight: Int, italic: Boolean): Typeface =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Typeface.create(base, weight, italic) else Typeface.create(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)

fun TextView.setTextOrGone(text: CharSequence?) {
    this.text = text
    // Null or empty text hides the view and takes its space away; any other text shows it.
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun View.applyPressEffect() {
    // Alpha drops to 0.6 on press and returns to 1 on any later event. Returning false leaves the
    // event to the view's own handling, so clicks still work.
    setOnTouchListener { view, event ->
        view.alpha = if (event.actionMasked == android.view.MotionEvent.ACTION_DOWN) 0.6f else 1f
        false
    }
}

fun View.hideAnimated(duration: Long = 200) {
    // The view is set to GONE only after the fade finishes.
    animate().alpha(0f).setDuration(duration).withEndAction { visibility = View.GONE }.start()
}

/**
 * Any arguments already set are replaced by a new Bundle that block fills.
 */
fun <T : Fragment> T.withArgs(block: Bundle.() -> Unit): T = apply { arguments = Bundle().apply(block) }

/** Shows the fragment over the activity's content, until back. */
fun Fragment.showFragment(fragment: Fragment, tag: String? = null) {
    requireActivity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit()
}

/** Shows the fragment as the activity's content, in place of what is there. */
fun FragmentActivity.replaceFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
}

fun Context.openUrl(url: String) {
    // The new-task flag lets a non-activity context start the view. If no app handles the URL,
    // Android throws ActivityNotFoundException.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun openAppStore(context: Context) {
    // A market URI for this app's own package.
    context.openUrl("market://details?id=${context.packageName}")
}

fun trackEvent(name: String, vararg params: Pair<String, Any?>) = Analytics.logEvent(name, *params)

fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

/**
 * An upstream error is logged and the flow then completes without emitting anything more.
 */
fun <T> Flow<T>.catchError(): Flow<T> = catch { it.logError() }

fun Throwable.logError(tag: String = "PDB") = logError(this, tag)

fun Throwable.logWarning(tag: String = "PDB") {
    Log.w(tag, message, this)
}

/**
 * Because the two types are combined, the inset covers whichever of the keyboard and the
 * navigation bar reaches higher.
 */
fun WindowInsetsCompat.bottomInset(): Int = getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.navigationBars()).bottom

fun Message.isDeleted(): Boolean = deletedAt != null

fun Message.copyText(context: Context) {
    context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("message", text))
}

/**
 * The value is returned only when the "deeplink" extra is a String.
 */
fun Message.deeplinkUrl(): String? = extraData["deeplink"] as? String

/**
 * The image URL of the first attachment whose type is "image".
 */
fun Message.previewImage(): String? = attachments.firstOrNull { it.type == "image" }?.imageUrl

data class Award(val id: String, val name: String, val coins: Int)

class AwardAttachment(val award: Award?)

/**
 * Uses the first attachment of type "award". Without a String awardId the award is null. Otherwise
 * the name is the title, or empty, and coins come from the "coins" number, or 0; awardId "a" with
 * no coins gives Award("a", title, 0).
 */
fun Message.awardAttachment(): AwardAttachment? = attachments.firstOrNull { it.type == "award" }?.let { attachment ->
    AwardAttachment(
        (attachment.extraData["awardId"] as? String)?.let { id ->
            Award(id, attachment.title.orEmpty(), (attachment.extraData["coins"] as? Number)?.toInt() ?: 0)
        }
    )
}

/**
 * A link type or any og URL counts as a link preview.
 */
fun Attachment.isLinkPreview(): Boolean = type == "link" || ogUrl != null

fun User.avatarFrame(): String? = extraData["avatarFrame"] as? String

/**
 * A missing or non-numeric profileType reads as 0.
 */
fun User.profileType(): Int = (extraData["profileType"] as? Number)?.toInt() ?: 0

fun User.badgeInfo(): String? = extraData["badge"] as? String

fun matisseImages(maxSelectable: Int): Matisse = Matisse(maxSelectable = maxSelectable, mediaType = MediaType.ImageOnly)

data class PreviewOptions(val showIndicator: Boolean = true)

enum class PreviewMode { Default, Avatar }

fun defaultPreviewOptions(): PreviewOptions = PreviewOptions()

/**
 * Plays voice messages, one at a time.
 */
class AudioPlayer {
    private var player: MediaPlayer? = null

    // The previous player is released first, so only one voice plays at a time. Playback starts
    // once asynchronous preparation completes.
    fun play(url: String) {
        release()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    fun release() {
        player?.release()
        player = null
    }
}

/**
 * A single shared player returned by audioPlayer.
 */
private val audio = AudioPlayer()

fun audioPlayer(): AudioPlayer = audio

