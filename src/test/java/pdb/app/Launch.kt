package pdb.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
 * (settings, community, irl-guide, irl-info); the PNG goes to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val screen = System.getProperty("screen", "settings")
        val server = ApiServer().start()
        UserContext.userId = "me"
        val activity: FragmentActivity = when (screen) {
            "settings" -> Robolectric.buildActivity(UserProfileSettingActivity::class.java).setup().get()
            else -> Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also { host ->
                when (screen) {
                    "community" -> host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeCommunityTab()).commitNow()
                    "irl-guide" -> host.setContentView(IRLSwipeGuideView(host))
                    "irl-info" -> host.setContentView(IRLUserMoreInfoView(host).apply {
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
        repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen-$screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        server.stop()
    }
}
