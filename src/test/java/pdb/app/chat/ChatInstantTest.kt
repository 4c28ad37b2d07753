/*
 * Tests instant chats, which have a deadline: the guide sheet, the countdown in the presence line
 * and banner, the disconnect sheet, expiry, and conversion when the heart fills. instant() stores
 * the end time in the channel's "instantEndAt" extra as wall-clock milliseconds and opens the chat
 * with a target user. Tests then wait in real time or advance the main looper, and assert on
 * views, sheets and the shared test client.
 */
package pdb.app.chat

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import io.getstream.chat.android.models.Message
import java.time.Duration
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
import pdb.app.chat.ChatTestSupport.waitUntil
import pdb.app.common.billing.UsernameView
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.TargetUser
import unnamed.AppPrefs
import unnamed.ChatType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatInstantTest {
    /**
     * The end time is now plus secondsLeft × 1000 ms. For example, 200 seconds puts it 200000 ms
     * ahead, which starts the timer at 03:20.
     */
    private fun instant(cid: String, secondsLeft: Long, extra: List<Message> = emptyList()): ChatActivity {
        ChatTestSupport.seed(cid, mapOf("chatType" to "INSTANT", "instantEndAt" to System.currentTimeMillis() + secondsLeft * 1000), extra = extra)
        return open(ChatIntentData(cid, ChatType.INSTANT, targetUser = TargetUser("ben", "Ben")))
    }

    /**
     * Returns the decor view of a tagged dialog fragment's window, or null if there is no such
     * sheet or it has no dialog.
     */
    private fun ChatActivity.sheet(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.window?.decorView

    private fun ChatActivity.presence() = findViewById<TextView>(R.id.tvChatUserPresent).text.toString()

    @Test
    fun instantSessionCountsDownAndDisconnects() {
        // Clearing the flag makes the guide sheet show on the first open. The second open at the
        // end expects no guide.
        AppPrefs.putBoolean("instantChatGuideDone", false)
        val activity = instant("messaging:i1", 200)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("InstantChatGuideSheet"))
        assertEquals("Wonder chat", activity.findViewById<UsernameView>(R.id.tvChatUsername).textView.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvDisconnect).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chatHeartProgressView).visibility)
        waitUntil { activity.presence() != "03:20" }
        // Once the timer has left 03:20, it must read 03:00 through 03:19. The banner must show
        // the same value.
        assertTrue(activity.presence(), Regex("03:[01][0-9]").matches(activity.presence()))
        val banner = activity.fragment().binding.topContainer.getChildAt(0) as TextView
        assertTrue(banner.text.toString(), banner.text.toString() == "This chat ends in ${activity.presence()}")

        activity.findViewById<View>(R.id.tvDisconnect).performClick()
        idle()
        // Finds the text carrying a ClickableSpan and calls the span directly, because
        // performClick on the TextView does not go through spans.
        val text = activity.sheet("InstantActionSheet")!!.allViews().filterIsInstance<TextView>().first { it.text is Spanned && (it.text as Spanned).getSpans(0, it.text.length, ClickableSpan::class.java).isNotEmpty() }
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        idle()
        assertEquals("ben", activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet")!!.requireArguments().getString("targetId"))
        // The first right action leaves the chat and records the current user in "instantLeft".
        // The second starts a new match and finishes this activity.
        activity.sheet("InstantActionSheet")!!.findViewById<View>(R.id.tvRightAction).performClick()
        idle()
        assertEquals(me.id, client.channelState("messaging:i1").value!!.channel.extraData["instantLeft"])
        activity.sheet("InstantActionSheet")!!.findViewById<View>(R.id.tvRightAction).performClick()
        assertEquals("pdb://instant/match", shadowOf(activity).nextStartedActivity.data.toString())
        assertTrue(activity.isFinishing)

        val again = instant("messaging:i1b", 200)
        assertNull(again.supportFragmentManager.findFragmentByTag("InstantChatGuideSheet"))
    }

    @Test
    fun timeRunningOutOffersToLeaveOnce() {
        val activity = instant("messaging:i2", 2)
        // A 2-second deadline runs out during the wait, and the input area is then hidden.
        waitUntil { activity.fragment().binding.inputContainer.visibility == View.GONE }
        idle()
        // Exactly one leave sheet is expected, even though the expiry may be observed more than
        // once.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "InstantActionSheet" })
        activity.sheet("InstantActionSheet")!!.findViewById<View>(R.id.tvLeftAction).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullHeartTurnsTheChatIntoFriendsAndTheIntroOpensElsewhere() {
        val now = System.currentTimeMillis()
        // Ten messages, alternating between me and ben, all stamped before now. This seeds a
        // conversation that fills the heart.
        val talk = (1..5).flatMap { i -> listOf(Message("a$i", text = "a$i", user = me, createdAt = Date(now - 100_000 + i)), Message("b$i", text = "b$i", user = ben, createdAt = Date(now - 90_000 + i))) }
        val activity = instant("messaging:i3", 2, talk)
        assertTrue(activity.window.decorView.allViews().any { it is LottieAnimationView } || activity.findViewById<View>(R.id.chatHeartProgressView).alpha < 1f)
        assertTrue(activity.findViewById<View>(R.id.tvDisconnect)?.isShown != true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvChatUserPresent).visibility)
        // Sleeps real time past the 2-second deadline, which was computed from
        // System.currentTimeMillis, and then runs three seconds of looper time.
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // With the heart full, expiry must not offer the leave sheet.
        assertNull(activity.sheet("InstantActionSheet"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvChatUserPresent).visibility)

        ChatTestSupport.seed("messaging:h1")
        val normal = open(ChatIntentData("messaging:h1", ChatType.NORMAL, heartProgress = 0.3f))
        assertTrue(normal.findViewById<View>(R.id.chatHeartProgressView).isShown)
        normal.findViewById<View>(R.id.chatHeartProgressView).performClick()
        idle()
        // The heartProgress passed in the intent reaches the intro fragment as its "progress"
        // argument.
        assertEquals(0.3f, normal.supportFragmentManager.findFragmentByTag("ShowChatHeartIntroFragment")!!.requireArguments().getFloat("progress"))
    }
}
