package pdb.app.common

import android.app.Dialog
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdb.app.billing.Billing

/**
 * A fragment of a signed-in screen with its view model. Work it launches runs on the main thread
 * for the view's lifetime, and a failure is logged instead of crashing.
 */
abstract class BaseUserNoStateFragment<VM : ViewModel>(
    contentLayoutId: Int,
    private val vmClass: Class<VM>,
) : Fragment(contentLayoutId) {
    val viewModel: VM by lazy { ViewModelProvider(this)[vmClass] }
    private var loading: Dialog? = null

    fun launchSafely(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, e -> Log.e("PDB", e.message, e) }, block = block)

    fun userState(): UserState = Billing.userState()

    fun showLoading() {
        loading = loading ?: Dialog(requireContext()).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        loading?.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun disableImeAdjust() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    fun navigationBarHeight(): Int {
        val root: View = activity?.window?.decorView ?: return 0
        return ViewCompat.getRootWindowInsets(root)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    }

}

/** The signed-in user's subscription, from the purchases the billing client reports. */
class UserState(private val purchases: List<String>) {
    fun isPremium(): Boolean = Billing.PREMIUM in purchases

    fun isPremiumPlus(): Boolean = Billing.PREMIUM_PLUS in purchases
}
