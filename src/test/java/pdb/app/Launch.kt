/*
 * A Robolectric test that opens one screen by name, lets the main looper run, and writes the
 * rendered window to a PNG. It starts a local ApiServer and sets the user id to "me" first. It
 * then builds the screen: the settings activity, a chat activity over a demo channel with three
 * messages, or a plain FragmentActivity hosting the community tab, the IRL guide view or the IRL
 * info view with a sample profile. An unknown name fails the test, and the server is stopped after
 * the file is written.
 */
package pdb.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import android.content.Intent
import android.os.Parcelable
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.User
import java.util.Date
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import pdb.app.chat.ChatActivity
import pdb.app.im.api.ChatIntentData
import unnamed.ChatType
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import pdb.app.common.UserContext
import pdb.app.community.HomeCommunityTab
import pdb.app.server.ApiServer
import pdb.app.user.irl.IRLSwipeGuideView
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.setting.UserProfileSettingActivity
import unnamed.BasicSection
import unnamed.PhotoSection
import unnamed.ProfileSection
import unnamed.PromptSection
import unnamed.TagSection
import unnamed.Track
import unnamed.TrackSection
import unnamed.UserMoreInfo

/**
 * Starts one screen under Robolectric and writes a screenshot: mvn test -Dtest=Launch -Dscreen=NAME
 * (chat, settings, community, irl-guide, irl-info); the PNG goes to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        // Falls back to settings when no -Dscreen is given.
        val screen = System.getProperty("screen", "settings")
        val server = ApiServer().start()
        UserContext.userId = "me"
        val activity: FragmentActivity = when (screen) {
            "settings" -> Robolectric.buildActivity(UserProfileSettingActivity::class.java).setup().get()
            "chat" -> {
                val client = ChatClient.instance()
                val me = User("me", "Ana")
                val ben = User("ben", "Ben")
                // The user is connected and the channel created before the activity starts, so
                // both already exist when the chat screen loads.
                client.connectUser(me)
                // Messages are dated back from now: 86,400,000 ms is 24 hours and 86,000,000 ms is
                // 400 seconds less, so the first two sit about a day before the last, which is one
                // minute old.
                val now = System.currentTimeMillis()
                client.createChannel(
                    Channel("messaging:demo", "demo", members = listOf(Member(me), Member(ben))),
                    listOf(
                        Message("m1", text = "Hi! Did you see the concert yesterday?", user = ben, createdAt = Date(now - 86_400_000)),
                        Message("m2", text = "Yes, it was great", user = me, createdAt = Date(now - 86_000_000)),
                        Message("m3", text = "Coffee later?", user = ben, createdAt = Date(now - 60_000)),
                    ),
                )
                val data = ChatIntentData("messaging:demo", ChatType.NORMAL, username = "Ben", presence = "online", isFromBubbling = true)
                // The data is cast to Parcelable to select the Parcelable overload of putExtra.
                val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra(ChatActivity.EXTRA_CHAT, data as Parcelable)
                Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
            }
            else -> Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also { host ->
                when (screen) {
                    "community" -> host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeCommunityTab()).commitNow()
                    "irl-guide" -> host.setContentView(IRLSwipeGuideView(host))
                    "irl-info" -> host.setContentView(IRLUserMoreInfoView(host).apply {
                        // The sample profile's track URL points at the local server started above.
                        state = UserMoreInfo(
                            ProfileSection("Mika", "Coffee first"), BasicSection(listOf("25", "INFP")), PhotoSection(listOf("p1", "p2")),
                            TagSection(listOf("hiking", "jazz")), PromptSection(listOf("Best trip?" to "Kyoto")),
                            TrackSection(Track("Song A", "Band", server.url("/files/none"))), "Looking for friends", "Tokyo", null, "u2", true, false, "mika",
                        )
                    })
                    else -> error("unknown screen $screen")
                }
            }
        }
        // Fifty rounds of a 10 ms sleep followed by a main looper idle, about half a second in
        // all, let posted work and callbacks run before drawing.
        repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        val root = activity.window.decorView
        // Uses the decor view's laid-out size; createBitmap throws if either side is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen-$screen.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        // Reached only when every step above succeeded.
        server.stop()
    }
}
