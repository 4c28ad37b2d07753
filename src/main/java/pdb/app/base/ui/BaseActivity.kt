package pdb.app.base.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import pdb.app.base.inset.InsetsObserver

/**
 * The app's activities. With observeInsets the activity keeps the window insets of its content
 * for the screens that move their input above the keyboard.
 */
open class BaseActivity(
    private val observeInsets: Boolean = false,
) : FragmentActivity() {
    private var insetsObserver: InsetsObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (observeInsets) insetsObserver = InsetsObserver(window.decorView, {}, {})
    }

    fun insetsObserver(): InsetsObserver? = insetsObserver

    open fun bottomBar(): View? = null
}
