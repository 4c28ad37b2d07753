/*
 * Covers chat extras: the birth-year and rules warnings, the banner for unsupported messages, the
 * prompt picker, award sending against a coin balance, and the paid read-receipt offer. Each
 * scenario seeds a channel whose extra data switches a feature on, then opens ChatActivity through
 * ChatTestSupport. The test then acts on views found by id or text and checks started intents or
 * the shared test client's messages and coins.
 */
package pdb.app.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.chat.ChatTestSupport.allViews
import pdb.app.chat.ChatTestSupport.ben
import pdb.app.chat.ChatTestSupport.client
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.me
import pdb.app.chat.ChatTestSupport.open
import pdb.app.clickText
import pdb.app.im.api.ChatIntentData
import pdb.app.im.birth.BirthConfirmActivity
import unnamed.ChatType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatExtrasTest {
    /**
     * Consumes and returns the next intent this activity started.
     */
    private fun ChatActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun warningsAndUnsupportedMessages() {
        // A "birthYearCheck" flag on the channel shows the birth-year warning.
        ChatTestSupport.seed("messaging:w1", mapOf("birthYearCheck" to true))
        val activity = open(ChatIntentData("messaging:w1", ChatType.NORMAL))
        activity.findViewById<View>(R.id.tvBirthAction).performClick()
        val intent = activity.started()
        assertEquals(BirthConfirmActivity::class.java.name, intent.component!!.className)
        // The captured intent is launched as a real BirthConfirmActivity so the confirmation can
        // be completed.
        val confirm = Robolectric.buildActivity(BirthConfirmActivity::class.java, intent).setup().get()
        confirm.window.decorView.allViews().filterIsInstance<EditText>().single().setText("1994")
        confirm.window.decorView.allViews().first { it is TextView && it.text == "OK" }.performClick()
        idle()
        assertTrue(confirm.isFinishing)
        // After confirming a year, the parent view of the warning text in the chat is expected to
        // be GONE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvBirthAction).rootView.findViewById<View>(R.id.tvBirthText).let { (it.parent as View).visibility })

        ChatTestSupport.seed(
            "messaging:w2", mapOf("rulesReminder" to true),
            extra = listOf(Message("x", text = "", user = ben, attachments = listOf(Attachment("poll")), createdAt = Date())),
        )
        val rules = open(ChatIntentData("messaging:w2", ChatType.NORMAL))
        // With "rulesReminder" set, the same action view opens the rules page instead of the birth
        // confirmation.
        rules.findViewById<View>(R.id.tvBirthAction).performClick()
        assertEquals("https://www.app.example/rules_guidelines#in_app", rules.started().data.toString())
        val banner = rules.fragment().binding.topContainer.allViews().filterIsInstance<TextView>().first { it.text == "Update the app to see every message in this chat." }
        banner.performClick()
        assertEquals("market://details?id=pdb.app", rules.started().data.toString())
    }

    @Test
    fun promptsAwardsAndReadReceipts() {
        ChatTestSupport.seed("messaging:p1", mapOf("readReceiptCoins" to 30))
        val activity = open(ChatIntentData("messaging:p1", ChatType.NORMAL))
        val panel = activity.fragment().binding.chatInputPanel
        panel.findViewById<View>(R.id.input_add_promot).performClick()
        idle()
        val prompts = activity.window.decorView.allViews().filterIsInstance<ChatPromptsView>().single()
        // Prompt texts are told apart from the other labels by their trailing "?".
        fun shown() = prompts.allViews().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.endsWith("?") }
        val first = shown()
        assertEquals(3, first.size)
        // Presses Shuffle at most ten times, stopping once the three shown prompts differ from the
        // first set. This allows for a shuffle that happens to repeat.
        repeat(10) { if (shown() == first) prompts.allViews().first { it is TextView && it.text == "Shuffle" }.performClick().also { idle() } }
        assertNotEquals(first, shown())
        // Picking a prompt puts its text into the input and hides the picker.
        prompts.allViews().first { it is TextView && it.text == shown().first() }.performClick()
        idle()
        assertTrue(panel.binding.etChatInput.text.toString().endsWith("?"))
        assertEquals(View.GONE, prompts.visibility)

        fun award(): View {
            panel.findViewById<View>(R.id.input_award).performClick()
            idle()
            // fragments.last picks the newest sheet with this tag, because award() may be called
            // again while an earlier sheet is still in the manager.
            val sheet = activity.supportFragmentManager.fragments.last { it.tag == "AwardsConsumeSheet" } as DialogFragment
            return sheet.requireDialog().window!!.decorView
        }
        // Starts at 15 coins. Sending the 10-coin Rose leaves 5, and a second Rose must then be
        // refused.
        client.coins[me.id] = 15
        award().allViews().first { it is TextView && it.text == "Rose · 10 coins" }.performClick()
        idle()
        assertEquals("award", client.channelState("messaging:p1").value!!.messages.last().attachments.single().type)
        assertEquals(5, client.coins[me.id])
        val sheet = award()
        sheet.allViews().first { it is TextView && it.text == "Rose · 10 coins" }.performClick()
        assertTrue(sheet.allViews().any { it is TextView && it.text == "Not enough coins for this award" })
        assertEquals(5, client.coins[me.id])
        // A refused award must not add a second award message to the channel.
        assertFalse(client.channelState("messaging:p1").value!!.messages.count { it.attachments.any { a -> a.type == "award" } } > 1)

        activity.fragment().binding.messagesCompose.clickText("See when your messages are read for 30 coins")
        // The offer links to recharge with the channel's 30-coin price carried in the query.
        assertEquals("pdb://coins/recharge?scene=chat_read&coins=30&source=chatRead", activity.started().data.toString())
    }
}
