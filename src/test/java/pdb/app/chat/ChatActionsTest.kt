/*
 * Exercises user actions inside an open chat: the long-press message menu, group moderation,
 * reactions and taps on attachments, resending failed messages, and the top-bar menu with its
 * safety sheet. ChatTestSupport seeds a channel in the test chat client, opens ChatActivity on it,
 * and exposes that same client. Each test therefore acts through the compose message list or
 * dialogs and then checks the client's stored channel state, reports, blocks or started intents.
 * Most actions are followed by idle(), because both UI updates and client writes are posted to the
 * main looper.
 */
package pdb.app.chat

import android.content.ClipboardManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pdb.app.base.wigets.LabelImageButton
import pdb.app.chat.ChatTestSupport.ben
import pdb.app.chat.ChatTestSupport.client
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.me
import pdb.app.chat.ChatTestSupport.open
import pdb.app.clickText
import pdb.app.common.images.ImagesPreviewActivity
import pdb.app.im.api.ChatIntentData
import pdb.app.longClickText
import pdb.app.node
import pdb.app.texts
import unnamed.ChatType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatActionsTest {
    /**
     * The compose view that renders the message list. Menu entries and message text are found
     * inside it by their text.
     */
    private fun ChatActivity.list() = fragment().binding.messagesCompose

    /**
     * Finds a dialog fragment by tag, clicks a view in its dialog by id, and then flushes the
     * looper.
     */
    private fun ChatActivity.sheetClick(tag: String, id: Int) {
        val sheet = supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        sheet.requireDialog().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Acts on whichever dialog Robolectric saw shown most recently, so call it right after the
     * action that opens the dialog.
     */
    private fun dialogClick(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call returns the
     * next activity started.
     */
    private fun startedUrl(activity: ChatActivity) = shadowOf(activity).nextStartedActivity.data.toString()

    @Test
    fun messageMenuOffersTheRightActionsAndEachDoesItsWork() {
        val cid = "messaging:menu"
        // Adds a message with deletedAt set, which the list is expected to render as "Message
        // deleted".
        ChatTestSupport.seed(cid, extra = listOf(Message("gone", cid, "", ben, createdAt = Date(), deletedAt = Date())))
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        val list = activity.list()
        list.longClickText("Good morning")
        idle()
        // "Good morning" comes from the other user. Its menu offers Report but not Delete.
        assertTrue(list.texts().containsAll(listOf("Reply", "Copy", "Translate", "Report")))
        assertFalse("Delete" in list.texts())
        list.clickText("Copy")
        idle()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("Good morning", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Choosing an action is expected to close the menu.
        assertFalse("Copy" in list.texts())
        list.longClickText("Good morning")
        idle()
        list.clickText("Translate")
        idle()
        // The test client's translation reverses each word and prefixes the language tag. The
        // assertion only checks the ending of the shown text.
        assertTrue(list.texts().any { it.endsWith("[en] dooG gninrom") })

        list.longClickText("Answer from yesterday")
        idle()
        // "Answer from yesterday" is the current user's own message, so the menu offers Delete and
        // not Report.
        assertTrue("Delete" in list.texts() && "Report" !in list.texts())
        list.clickText("Delete")
        idle()
        // android.R.id.button2 is the dialog's negative button. Cancelling must leave message m2
        // in the channel.
        dialogClick(android.R.id.button2)
        assertTrue(client.channelState(cid).value!!.messages.any { it.id == "m2" })
        list.longClickText("Answer from yesterday")
        idle()
        list.clickText("Delete")
        idle()
        // Confirming with common_ok actually deletes m2 and removes its text from the list.
        dialogClick(pdb.app.base.R.id.common_ok)
        assertFalse(client.channelState(cid).value!!.messages.any { it.id == "m2" })
        assertFalse("Answer from yesterday" in list.texts())

        list.longClickText("Message deleted")
        idle()
        // A deleted message offers no Reply.
        assertFalse("Reply" in list.texts())

        list.longClickText("Hello from yesterday")
        idle()
        list.clickText("Report")
        idle()
        activity.sheetClick("BottomAction", pdb.app.common.R.id.tvConfirm)
        // The client records each report as a pair of reporter id and message id.
        assertTrue(client.reports.contains(me.id to "m1"))
        assertEquals("Reported. Thank you.", ShadowToast.getTextOfLatestToast())
        // A confirmed report shows a toast and also finishes the chat activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun adminRemovesAndBansInAGroupAndAMemberCannot() {
        val cid = "messaging:group"
        // The current user is admin in this group, which is what unlocks the moderation entries in
        // the message menu.
        ChatTestSupport.seed(cid, mapOf("chatType" to "GROUP"), listOf(Member(me, role = "admin"), Member(ben)))
        val activity = open(ChatIntentData(cid, ChatType.GROUP, groupId = "group"))
        val list = activity.list()
        list.longClickText("Good morning")
        idle()
        assertTrue(list.texts().containsAll(listOf("Remove from group", "Ban from group")))
        list.clickText("Ban from group")
        idle()
        dialogClick(pdb.app.base.R.id.common_ok)
        // Banning keeps ben in the member list but flags him as banned. Removing him afterwards
        // drops him entirely.
        assertTrue(client.channelState(cid).value!!.channel.members.single { it.user.id == ben.id }.banned)
        list.longClickText("Good morning")
        idle()
        list.clickText("Remove from group")
        idle()
        dialogClick(pdb.app.base.R.id.common_ok)
        assertFalse(client.channelState(cid).value!!.channel.members.any { it.user.id == ben.id })

        // In a second group the current user has no role, so the moderation entries must not
        // appear.
        ChatTestSupport.seed("messaging:group2", mapOf("chatType" to "GROUP"), listOf(Member(me), Member(ben)))
        val member = open(ChatIntentData("messaging:group2", ChatType.GROUP, groupId = "group2")).list()
        member.longClickText("Good morning")
        idle()
        assertFalse("Ban from group" in member.texts())
    }

    @Test
    fun reactionsAndMessageTaps() {
        val cid = "messaging:taps"
        val now = System.currentTimeMillis()
        // Seeds one message for each tap target: an award, a plain link, an open-graph link, an
        // image, and a text message with a deeplink extra. Their timestamps are staggered by 100
        // ms so they keep a fixed order.
        ChatTestSupport.seed(
            cid,
            extra = listOf(
                Message("award", cid, "", ben, listOf(Attachment("award", title = "Rose", extraData = mapOf("awardId" to "rose", "coins" to 10))), createdAt = Date(now - 1500)),
                Message("link", cid, "", ben, listOf(Attachment("link", title = "Read this", titleLink = "https://news.test/a")), createdAt = Date(now - 1400)),
                Message("og", cid, "", ben, listOf(Attachment("link", title = "Open graph", ogUrl = "https://news.test/og", titleLink = "https://news.test/t")), createdAt = Date(now - 1300)),
                Message("img", cid, "", ben, listOf(Attachment("image", imageUrl = "https://img.test/1.png", title = "photo")), createdAt = Date(now - 1200)),
                Message("deep", cid, "Open the event", ben, extraData = mapOf("deeplink" to "pdb://event/7"), createdAt = Date(now - 1100)),
            ),
        )
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        val list = activity.list()
        val bounds = list.node("Good morning").boundsInRoot
        val x = bounds.center.x
        val y = bounds.center.y
        // Two taps, each a DOWN and UP 10 ms apart, with 60 ms of looper time between them. This
        // forms a double tap on the centre of "Good morning", which should add a "like" to m3.
        repeat(2) {
            val t = SystemClock.uptimeMillis()
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60))
        }
        idle()
        assertTrue(client.channelState(cid).value!!.messages.single { it.id == "m3" }.ownReactions.any { it.type == "like" })
        // Tapping the "❤1" reaction chip removes the like, leaving m3 with no latest reactions.
        list.clickText("❤1")
        idle()
        assertTrue(client.channelState(cid).value!!.messages.single { it.id == "m3" }.latestReactions.isEmpty())

        list.clickText("🏆 Rose")
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        list.clickText("Read this")
        assertEquals("https://news.test/a", startedUrl(activity))
        // When both ogUrl and titleLink are set, the opened URL is the ogUrl.
        list.clickText("Open graph")
        assertEquals("https://news.test/og", startedUrl(activity))
        list.clickText("🖼 photo")
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(ImagesPreviewActivity::class.java.name, preview.component!!.className)
        // Tapping the image opens the previewer with that single image URL as its list extra.
        assertEquals(listOf("https://img.test/1.png"), preview.getStringArrayListExtra(ImagesPreviewActivity.EXTRA_IMAGES))
        list.clickText("Open the event")
        // A message with a "deeplink" extra opens that URI when its text is tapped.
        assertEquals("pdb://event/7", startedUrl(activity))
    }

    @Test
    fun failedMessagesResendOrOfferToDeleteTheChat() {
        val cid = "messaging:fail"
        ChatTestSupport.seed(cid)
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        val binding = activity.fragment().binding
        // With the current user removed from the members, the send fails, and the list shows the
        // resend hint.
        client.setMembers(cid, listOf(Member(ben)))
        binding.chatInputPanel.binding.etChatInput.setText("Are you there?")
        binding.chatInputPanel.binding.btnSend.performClick()
        idle()
        assertTrue("Not sent. Tap to resend" in binding.messagesCompose.texts())
        // Restoring membership lets a tap on the failed message resend it, after which the hint
        // disappears.
        client.setMembers(cid, listOf(Member(me), Member(ben)))
        binding.messagesCompose.clickText("Are you there?")
        idle()
        assertEquals("Are you there?", client.channelState(cid).value!!.messages.last().text)
        assertFalse("Not sent. Tap to resend" in binding.messagesCompose.texts())

        client.setMembers(cid, listOf(Member(ben)))
        binding.chatInputPanel.binding.etChatInput.setText("Hello?")
        binding.chatInputPanel.binding.btnSend.performClick()
        idle()
        // Deleting the channel before the tap means the failed message can no longer be resent.
        // The tap is then expected to open a dialog offering to delete the chat.
        client.deleteChannel(cid)
        idle()
        binding.messagesCompose.clickText("Hello?")
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        dialogClick(pdb.app.base.R.id.common_delete)
        // Deleting the already-gone chat must not log a "not found" message under the "PDB" tag.
        assertTrue(ShadowLog.getLogsForTag("PDB").none { "not found" in it.msg.orEmpty() })

        // The chat is opened before its channel exists. Seeding afterwards must still make its
        // messages appear.
        val later = open(ChatIntentData("messaging:later", ChatType.NORMAL)).list()
        ChatTestSupport.seed("messaging:later")
        idle()
        assertTrue("Good morning" in later.texts())
    }

    @Test
    fun chatMenuAndSafetySheet() {
        val cid = "messaging:menu2"
        ChatTestSupport.seed(cid)
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        // Opens the top-bar "more" popup, clicks the item with the given id, and lets the result
        // settle.
        fun more(id: Int) {
            activity.findViewById<View>(pdb.app.base.R.id.appTopBarMore).performClick()
            idle()
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
            idle()
        }
        val bar = listOf(pdb.app.base.R.id.nav_back, pdb.app.base.R.id.appTopBarMore, R.id.ivBarShield).map { activity.findViewById<View>(it) }
        assertTrue(bar.all { it is LabelImageButton })
        // Each top-bar button exposes a spoken label for accessibility.
        assertEquals(listOf("Back", "More", "Safety tips"), bar.map { it.contentDescription.toString() })
        more(pdb.app.base.R.id.common_mute)
        assertTrue(client.channelState(cid).value!!.muted)
        more(pdb.app.base.R.id.common_unmute)
        assertFalse(client.channelState(cid).value!!.muted)
        more(pdb.app.base.R.id.common_report)
        // Reporting the chat targets the other member, "ben".
        assertEquals("ben", activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet")!!.requireArguments().getString("targetId"))
        more(pdb.app.base.R.id.common_block)
        dialogClick(pdb.app.base.R.id.common_ok)
        // The client stores blocks as pairs of blocker id and blocked id.
        assertTrue(client.blocks.contains(me.id to ben.id))

        activity.findViewById<View>(R.id.ivBarShield).performClick()
        idle()
        activity.sheetClick("BottomAction", pdb.app.common.R.id.tvConfirm)
        // The shield button opens a confirmation sheet. Confirming it launches the safety-tips
        // page.
        assertEquals("https://wiki.app.example/link/1011#bkmrk-page-title", startedUrl(activity))

        more(pdb.app.base.R.id.common_delete)
        activity.sheetClick("BottomAction", pdb.app.common.R.id.tvConfirm)
        assertTrue(client.channelState(cid).value!!.deleted)
        // Deleting the chat marks the channel deleted and closes the activity.
        assertTrue(activity.isFinishing)
    }
}
