/*
 * Covers the basic chat screen: header, message ordering, sending plain and reply messages, the
 * typing indicator and badge, the entered-chat counter, the tracker of the channel on screen, and
 * closing when the intent carries no chat data. Each test reseeds the same channel with two
 * messages from a day back and one from a moment ago.
 */
package pdb.app.chat

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.base.wigets.BadgeView
import pdb.app.chat.widgets.ChatReplyContentView
import pdb.app.common.billing.UsernameView
import pdb.app.im.api.ChatIntentData
import pdb.app.im.typing.TypingIndicatorAnimationView
import pdb.app.chat.ChatTestSupport.findViewsOfType
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.open
import pdb.app.texts
import unnamed.AppPrefs
import unnamed.ChatType
import unnamed.NotificationTracker

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatScreenTest {
    private val client = ChatTestSupport.client
    private val ben = ChatTestSupport.ben
    private val cid = "messaging:c1"

    @Before
    fun seed() = ChatTestSupport.seed(cid)

    @Test
    fun opensTheChannelAndSendsAndReplies() {
        val activity = open(ChatIntentData(cid, ChatType.NORMAL, username = "Ben", presence = "online", isFromBubbling = true))
        val fragment = activity.fragment()
        val binding = fragment.binding
        assertEquals("Ben", activity.findViewById<UsernameView>(R.id.tvChatUsername).textView.text.toString())
        assertEquals("online", activity.findViewById<TextView>(R.id.tvChatUserPresent).text.toString())
        val texts = binding.messagesCompose.texts()
        // Expected order is the bubbling label, yesterday's two messages, the Today separator,
        // then today's message; indexOf gives -1 for a missing text, so both presence and order
        // are checked.
        val order = listOf("From Bubbling", "Hello from yesterday", "Answer from yesterday", "Today", "Good morning").map { texts.indexOf(it) }
        assertTrue(texts.toString(), order.none { it < 0 } && order == order.sorted())

        val input = binding.chatInputPanel.binding.etChatInput
        // Sending with an empty input adds nothing, so the count stays at the 3 seeded messages.
        binding.chatInputPanel.binding.btnSend.performClick()
        idle()
        assertEquals(3, client.channelState(cid).value!!.messages.size)
        input.setText("See you at noon")
        binding.chatInputPanel.binding.btnSend.performClick()
        idle()
        assertEquals("See you at noon", client.channelState(cid).value!!.messages.last().text)
        assertTrue("See you at noon" in binding.messagesCompose.texts())

        // m3 is the seeded message from a moment ago.
        fragment.viewModel.setReplyMessage(client.channelState(cid).value!!.messages.first { it.id == "m3" })
        idle()
        // The reply preview is placed as the first child of the input container.
        val reply = binding.inputContainer.getChildAt(0) as ChatReplyContentView
        assertEquals(View.VISIBLE, reply.visibility)
        assertEquals("Good morning", reply.text.text.toString())
        input.setText("Morning!")
        binding.chatInputPanel.binding.btnSend.performClick()
        idle()
        // The sent message points back at the message replied to, and the preview hides once it is
        // sent.
        assertEquals("m3", client.channelState(cid).value!!.messages.last().replyTo?.id)
        assertEquals(View.GONE, reply.visibility)
        fragment.viewModel.setReplyMessage(client.channelState(cid).value!!.messages.first())
        idle()
        // Child 1 of the preview clears the reply without sending.
        reply.getChildAt(1).performClick()
        idle()
        assertEquals(View.GONE, reply.visibility)
        assertNull(fragment.viewModel.replyingMessage())
    }

    @Test
    fun typingUnreadDebugTrackingAndEnterCount() {
        val before = AppPrefs.getInt("enterChatTimes")
        val activity = open(ChatIntentData(cid, ChatType.NORMAL, username = "Ben", presence = "online"))
        // Each opening of the screen raises the counter by one.
        assertEquals(before + 1, AppPrefs.getInt("enterChatTimes"))
        // The tracker holds the open channel until the fragment pauses, then becomes null.
        assertEquals(cid, NotificationTracker.currentChannel)
        // A typing event from the other member shows the indicator in place of the presence line.
        client.keystroke(cid, ben.id)
        idle()
        val typing = activity.window.decorView.findViewsOfType<TypingIndicatorAnimationView>().single()
        assertEquals(View.VISIBLE, typing.visibility)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tvChatUserPresent).visibility)
        val badge = activity.window.decorView.findViewsOfType<BadgeView>().single()
        assertEquals("2", badge.text.toString())
        // Long-pressing the badge adds a list text ending in the id of the latest message, m3.
        badge.performLongClick()
        idle()
        assertTrue(activity.fragment().binding.messagesCompose.texts().any { it.endsWith("#m3") })
        activity.fragment().onPause()
        assertNull(NotificationTracker.currentChannel)
    }

    @Test
    fun withoutChatDataTheScreenCloses() {
        // Without chat data the activity finishes at once; with it, it stays open.
        assertTrue(open(null).isFinishing)
        assertFalse(open(ChatIntentData(cid, ChatType.NORMAL)).isFinishing)
    }
}
