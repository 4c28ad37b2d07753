/*
 * Shared helpers for the chat screen tests: seeding a signed-in user and a channel in the chat
 * client, driving Robolectric's main looper, opening the chat activity with intent data, and
 * flattening view trees to search them. The client is a single shared instance, so every seed call
 * sets the user and creates the channel again.
 */
package pdb.app.chat

import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User
import java.util.Date
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.im.api.ChatIntentData

/** Two users, Ana (signed in) and Ben, and a channel of messages over two days on the chat server. */
object ChatTestSupport {
    val client = ChatClient.instance()
    val me = User("ana", "Ana")
    val ben = User("ben", "Ben")
    const val DAY = 24 * 60 * 60 * 1000L

    /**
     * Timestamps are relative to now, placing two messages about a day ago, one second apart, and
     * one two seconds ago; the channel name is the part after the colon, so "messaging:c1" gives
     * "c1".
     */
    fun seed(cid: String, extraData: Map<String, Any> = emptyMap(), members: List<Member> = listOf(Member(me), Member(ben)), extra: List<Message> = emptyList()) {
        UserContext.userId = me.id
        client.connectUser(me)
        val now = System.currentTimeMillis()
        client.createChannel(
            Channel(cid, cid.substringAfter(':'), members = members, extraData = extraData),
            listOf(
                Message("m1", cid, "Hello from yesterday", ben, createdAt = Date(now - DAY)),
                Message("m2", cid, "Answer from yesterday", me, createdAt = Date(now - DAY + 1000)),
                Message("m3", cid, "Good morning", ben, createdAt = Date(now - 2000)),
            ) + extra,
        )
    }

    /**
     * Several passes also flush work posted by tasks that ran in an earlier pass.
     */
    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /** Runs the main looper until cond holds, for work on other threads or on the wall clock. */
    fun waitUntil(cond: () -> Boolean) {
        // Each round advances the looper clock by 20 ms and sleeps 20 ms of real time, so it gives
        // up after about 10 s of real sleep.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    fun open(data: ChatIntentData?): ChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        // The cast picks the Parcelable overload of putExtra; null data leaves the extra out
        // entirely.
        if (data != null) intent.putExtra(ChatActivity.EXTRA_CHAT, data as Parcelable)
        // setup drives the activity through create, start and resume and makes it visible.
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * Throws if no ChatFragment is attached.
     */
    fun ChatActivity.fragment() = supportFragmentManager.fragments.first { it is ChatFragment } as ChatFragment

    /**
     * Pre-order depth-first walk that includes the root; a view that is not a ViewGroup
     * contributes only itself.
     */
    fun View.allViews(): List<View> = listOf(this) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

    inline fun <reified T : View> View.findViewsOfType(): List<T> = allViews().filterIsInstance<T>()
}
