/*
 * Checks the banner states of a chat: a request received from the other member, a request the
 * signed-in user sent, and an expired chat. Each test seeds its own channel with chatType and
 * requester extra data, opens the screen, taps banner buttons and reads the chatType back from the
 * client state to confirm the change. Premium access is controlled through the shared Billing
 * client, which the tests set explicitly before use.
 */
package pdb.app.chat

import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.all
import pdb.app.billing.Billing
import pdb.app.chat.ChatTestSupport.allViews
import pdb.app.chat.ChatTestSupport.client
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.open
import pdb.app.clickText
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.TargetUser
import pdb.app.semanticsRoot
import pdb.app.texts
import unnamed.ChatType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatRequestTest {
    /**
     * Null when the client holds no state for the channel.
     */
    private fun chatType(cid: String) = client.channelState(cid).value?.channel?.extraData?.get("chatType")

    /**
     * Looks only in the activity's fragment manager and throws if the tag is missing or is not a
     * dialog fragment.
     */
    private fun ChatActivity.sheet(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog().window!!.decorView

    @Test
    fun receivedRequestAcceptsDeclinesAndReports() {
        ChatTestSupport.seed("messaging:r1", mapOf("chatType" to "REQUEST", "requester" to "ben"))
        val activity = open(ChatIntentData("messaging:r1", ChatType.REQUEST, targetUser = TargetUser("ben", "Ben")))
        // The requester is not the signed-in user, so the accept button shows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnAccept).visibility)
        activity.findViewById<View>(R.id.tvReportRequest).performClick()
        idle()
        // The report sheet is opened against the requester's id.
        assertEquals("ben", activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet")!!.requireArguments().getString("targetId"))
        activity.findViewById<View>(R.id.btnAccept).performClick()
        idle()
        // Accepting turns the request into a normal chat in the channel's extra data and hides the
        // banner.
        assertEquals("NORMAL", chatType("messaging:r1"))
        assertFalse(activity.findViewById<View>(R.id.btnAccept).isShown)

        ChatTestSupport.seed("messaging:r2", mapOf("chatType" to "REQUEST", "requester" to "ben"))
        // No target user is passed here; declining works from the channel data alone.
        val second = open(ChatIntentData("messaging:r2", ChatType.REQUEST))
        second.findViewById<View>(R.id.btnNotNow).performClick()
        idle()
        // Declining asks for confirmation in a bottom sheet first.
        second.sheet("BottomAction").findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
        idle()
        assertTrue("Request declined" in second.fragment().binding.messagesCompose.texts())
    }

    @Test
    fun sentRequestPaywallAndWithdraw() {
        // Clears purchases so the user is not premium and the paywall cannot succeed.
        Billing.client.setPurchases(null)
        ChatTestSupport.seed("messaging:s1", mapOf("chatType" to "REQUEST", "requester" to "ana"))
        val activity = open(ChatIntentData("messaging:s1", ChatType.REQUEST))
        val list = activity.fragment().binding.messagesCompose
        // The requester is the signed-in user, so this is a sent request and no accept button
        // shows.
        assertFalse(activity.findViewById<View>(R.id.btnAccept).isShown)
        list.clickText("Request sent. Tap to be seen first.")
        idle()
        val paywall = activity.sheet("BillingSubscriberFragment")
        val plans = paywall.allViews().filterIsInstance<ComposeView>().single()
        // Walks the Compose semantics tree of the plan list and returns the text of each node
        // marked Selected, so one entry means exactly one plan is selected.
        fun selected() = plans.semanticsRoot().all().filter { it.config.getOrElseNullable(SemanticsProperties.Selected) { null } == true }
            .map { it.config[SemanticsProperties.Text].first().text }
        // The monthly Premium plan is selected by default.
        assertEquals(listOf("Premium · 1 month  $9.99"), selected())
        plans.clickText("Premium+ · 1 month  $19.99")
        idle()
        assertEquals(listOf("Premium+ · 1 month  $19.99"), selected())
        paywall.allViews().first { it is TextView && it.text == "Subscribe" }.performClick()
        // With no purchase present, Subscribe reports failure inside the paywall instead of
        // closing it.
        assertTrue(paywall.allViews().any { it is TextView && it.text == "Payment not completed: you are not Premium yet" })
        list.clickText("Withdraw")
        idle()
        // Withdrawing deletes the channel on the client and removes the action from the list.
        assertTrue(client.channelState("messaging:s1").value!!.deleted)
        assertFalse("Withdraw" in list.texts())
    }

    @Test
    fun expiredChatExtendsOnlyForPremium() {
        Billing.client.setPurchases(null)
        ChatTestSupport.seed("messaging:e1", mapOf("chatType" to "EXPIRED"))
        val activity = open(ChatIntentData("messaging:e1", ChatType.EXPIRED))
        val binding = activity.fragment().binding
        // An expired chat hides the input panel entirely.
        assertEquals(View.GONE, binding.chatInputPanel.visibility)
        activity.findViewById<View>(R.id.btnExtend).performClick()
        idle()
        // Without premium, Extend opens the paywall and leaves the chat expired.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null)
        assertEquals("EXPIRED", chatType("messaging:e1"))
        Billing.client.setPurchases(listOf(Billing.PREMIUM))
        activity.findViewById<View>(R.id.btnExtend).performClick()
        idle()
        assertEquals("NORMAL", chatType("messaging:e1"))
        assertEquals(View.VISIBLE, binding.chatInputPanel.visibility)
        // Billing.client is shared across tests, so purchases are cleared again to keep later
        // tests non-premium.
        Billing.client.setPurchases(null)
    }
}
