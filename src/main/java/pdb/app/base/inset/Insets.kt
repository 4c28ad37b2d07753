package pdb.app.base.inset

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Follows a view's window insets: reports the keyboard height and each change, and keeps the last
 * insets.
 */
class InsetsObserver(
    view: View?,
    private val onKeyboardHeight: (Int) -> Unit,
    private val onInsets: (Insets) -> Unit,
    animationCallback: WindowInsetsAnimationCompat.Callback? = null,
) {
    class Insets(private val insets: WindowInsetsCompat) {
        /** The keyboard's height; by default less the navigation bar, so it is 0 or less when hidden. */
        fun height(withoutNavigationBar: Boolean = true): Int {
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            return if (withoutNavigationBar) ime - insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom else ime
        }
    }

    private var current: WindowInsetsCompat? = null

    init {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                current = insets
                onKeyboardHeight(Insets(insets).height(false))
                onInsets(Insets(insets))
                insets
            }
            ViewCompat.setWindowInsetsAnimationCallback(view, animationCallback)
        }
    }

    fun currentInsets(): WindowInsetsCompat? = current
}

/**
 * Reports the keyboard's height on each frame of its animation, so a panel can follow it.
 */
class ImeDeferringInsetsAnimationCallback(
    private val onProgress: (Int, Float) -> Unit,
    private val onPrepare: (WindowInsetsAnimationCompat.BoundsCompat) -> Unit,
    private val onEnd: () -> Unit,
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
    override fun onStart(animation: WindowInsetsAnimationCompat, bounds: WindowInsetsAnimationCompat.BoundsCompat): WindowInsetsAnimationCompat.BoundsCompat {
        onPrepare(bounds)
        return bounds
    }

    override fun onProgress(insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
        val ime = runningAnimations.firstOrNull { it.typeMask and WindowInsetsCompat.Type.ime() != 0 }
        if (ime != null) onProgress(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom, ime.interpolatedFraction)
        return insets
    }

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        onEnd()
    }
}
