/*
 * Checks group-chat screens: the group title and info sheet, the member card, the @-mention flow
 * in the input, and the cover shown to a banned member. group() seeds a three-member channel typed
 * "GROUP" and opens it. Each test then drives views found by id or text and reads the shared test
 * client's channel state.
 */
package pdb.app.chat

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.wigets.EmptyView
import pdb.app.chat.ChatTestSupport.allViews
import pdb.app.chat.ChatTestSupport.ben
import pdb.app.chat.ChatTestSupport.client
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.me
import pdb.app.chat.ChatTestSupport.open
import pdb.app.chat.groups.ChatUserCardSheet
import pdb.app.clickText
import pdb.app.common.billing.UsernameView
import pdb.app.im.api.ChatIntentData
import unnamed.ChatType
import unnamed.MentionSpan

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatGroupTest {
    private val cid = "messaging:hikers"
    /**
     * A third member, so that the mention search has more than one candidate besides ben.
     */
    private val amy = User("amy", "Amy")

    /**
     * Seeds the group on the shared cid, with the current user, ben and amy as plain members, and
     * opens it.
     */
    private fun group(): ChatActivity {
        ChatTestSupport.seed(cid, mapOf("chatType" to "GROUP"), listOf(Member(me), Member(ben), Member(amy)))
        return open(ChatIntentData(cid, ChatType.GROUP, groupId = "hikers"))
    }

    @Test
    fun groupInfoUserCardAndMentions() {
        val activity = group()
        assertEquals("hikers", activity.findViewById<UsernameView>(R.id.tvChatUsername).textView.text.toString())
        activity.findViewById<View>(R.id.ivChatCover).performClick()
        idle()
        val info = activity.supportFragmentManager.findFragmentByTag("ManageGroupInfoFragment")!!.requireView()
        // The info sheet lists the group name followed by each member's display name in member
        // order.
        assertEquals(listOf("hikers", "Ana", "Ben", "Amy"), info.allViews().filterIsInstance<TextView>().map { it.text.toString() })

        // Tapping the text "B" in the list is expected to open the member card for ben.
        activity.fragment().binding.messagesCompose.clickText("B")
        idle()
        val card = activity.supportFragmentManager.findFragmentByTag("ChatUserCardSheet") as ChatUserCardSheet
        card.requireDialog().window!!.decorView.allViews().first { it is TextView && it.text == "View profile" }.performClick()
        assertEquals("pdb://user/ben?from=groupCard", shadowOf(activity).nextStartedActivity.data.toString())

        val panel = activity.fragment().binding.chatInputPanel
        val input = panel.binding.etChatInput
        // "Hi @" with the cursor at 4, the end of the text. Typing "a" then makes "a" the mention
        // query, so of Amy and Ben only Amy is suggested.
        input.setText("Hi @")
        input.setSelection(4)
        input.text!!.append("a")
        idle()
        val suggestions = panel.allViews().filterIsInstance<TextView>().filter { it.text == "Amy" || it.text == "Ben" }
        assertEquals(listOf("Amy"), suggestions.map { it.text.toString() })
        suggestions.single().performClick()
        idle()
        // Choosing a suggestion replaces the query with "@Amy" plus a trailing space, and attaches
        // a MentionSpan that carries the user id.
        assertEquals("Hi @Amy ", input.text.toString())
        assertEquals("amy", input.text!!.getSpans(0, input.length(), MentionSpan::class.java).single().userId)
        // Offset 7 is right after "y" in "Hi @Amy ". One DEL removes the whole mention and leaves
        // "Hi " plus the trailing space, which is "Hi  ".
        input.setSelection(7)
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        idle()
        assertEquals("Hi  ", input.text.toString())
    }

    @Test
    fun bannedMemberGetsTheCoverAndNonMembersCannotOpenInfo() {
        val activity = group()
        // Banning the current user should swap the chat for an EmptyView cover.
        client.banUser(cid, me.id)
        idle()
        val cover = activity.window.decorView.allViews().filterIsInstance<EmptyView>().single()
        assertTrue(cover.allViews().any { it is TextView && it.text == "You were banned from this group." })
        cover.allViews().first { it is TextView && it.text == "DELETE AND QUIT" }.performClick()
        idle()
        // "DELETE AND QUIT" removes the current user from the member list.
        assertFalse(client.channelState(cid).value!!.channel.members.any { it.user.id == me.id })
        activity.findViewById<View>(R.id.ivChatCover).performClick()
        activity.fragment().binding.messagesCompose.clickText("B")
        idle()
        // Once the user is no longer a member, neither the group info nor the member card opens.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ManageGroupInfoFragment"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("ChatUserCardSheet"))
    }
}
