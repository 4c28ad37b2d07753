package pdb.app.billing

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.a_2
import pdb.app.common.UserState
import pdb.app.wording.R
import unnamed.ItemContentMapper
import unnamed.NullItemMapper
import unnamed.PlanItem
import unnamed.PlanListItemContent
import unnamed.PlanListState
import unnamed.PurchaseQueryCallable
import unnamed.dp

/** The billing client and the subscription state it reports. */
object Billing {
    const val PREMIUM = "premium"
    const val PREMIUM_PLUS = "premium_plus"

    val client = a_2()

    fun userState(): UserState {
        var purchases: List<String> = emptyList()
        PurchaseQueryCallable(client, "subs") { _, list -> purchases = list }.call()
        return UserState(purchases)
    }

    val plans = listOf(
        PlanItem(PREMIUM, "Premium · 1 month", "$9.99"),
        PlanItem(PREMIUM, "Premium · 12 months", "$59.99"),
        PlanItem(PREMIUM_PLUS, "Premium+ · 1 month", "$19.99"),
    )
}

sealed class SubscribeRequest(val titleRes: Int)

class PremiumUnlimitedExtends : SubscribeRequest(R.string.paywall_unlimited_extends)

class Premium100VisibleRequest : SubscribeRequest(R.string.paywall_visible_request)

/**
 * The paywall: the request's pitch, the plans (the first one chosen) and subscribe, which asks the
 * billing client and says when the user is still unpaid.
 */
class BillingSubscriberFragment : DialogFragment() {
    private var request: SubscribeRequest? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        var state by mutableStateOf(PlanListState(Billing.plans.first(), 0))
        val status = TextView(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            addView(TextView(context).apply { setText(request?.titleRes ?: R.string.paywall_unlimited_extends); textSize = 18f })
            addView(ComposeView(context).apply {
                setContent {
                    val itemContent = PlanListItemContent(Billing.plans, state) { plan -> state = state.copy(selectedPlan = plan) }
                    LazyColumn {
                        items(Billing.plans.size, contentType = ItemContentMapper({ NullItemMapper(it) }, Billing.plans)) { index ->
                            itemContent(this, index)
                        }
                    }
                }
            })
            addView(Button(context).apply {
                setText(R.string.paywall_subscribe)
                setOnClickListener {
                    val premium = Billing.userState().let { it.isPremium() || it.isPremiumPlus() }
                    status.setText(if (premium) R.string.paywall_subscribed else R.string.paywall_not_paid)
                }
            })
            addView(status)
        }
        return Dialog(context).apply {
            setContentView(content)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        fun show(fm: FragmentManager, request: SubscribeRequest) {
            BillingSubscriberFragment().apply { this.request = request }.show(fm, "BillingSubscriberFragment")
        }
    }
}
