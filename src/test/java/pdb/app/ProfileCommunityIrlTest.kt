/*
 * Drives three screens through Robolectric: the profile settings activity, the community tab's
 * pager and tab strip, and the IRL swipe guide and more-info view. Each test builds a real
 * activity, attaches the view or fragment under test, and runs the main looper with idle() so that
 * posted work and state observers settle before asserting. The more-info test shares one track
 * player through Players.trackPlayer() and reads the signed-in user from the global
 * UserContext.userId. Because of that, it sets the user first and stops playback at the end.
 */
package pdb.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pdb.app.common.UserContext
import pdb.app.community.HomeCommunityTab
import pdb.app.profilebase.share.ShareToSheet
import pdb.app.user.irl.IRLSwipeGuideView
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.setting.UserProfileSettingActivity
import pdb.app.user.setting.UserProfileSettingFragment
import unnamed.BasicSection
import unnamed.PhotoSection
import unnamed.Players
import unnamed.ProfileSection
import unnamed.PromptSection
import unnamed.TagSection
import unnamed.Track
import unnamed.TrackPlayer
import unnamed.TrackSection
import unnamed.UserMoreInfo

@RunWith(RobolectricTestRunner::class)
class ProfileCommunityIrlTest {
    /**
     * Runs every task queued on the paused main looper. Call it after each action whose effect is
     * posted rather than applied at once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsActivityHandsItsExtrasToTheFragment() {
        // The single "userId" extra should reach the fragment as its arguments bundle.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileSettingActivity::class.java).putExtra("userId", "u1")
        val withExtras = Robolectric.buildActivity(UserProfileSettingActivity::class.java, intent).setup().get()
        val fragment = withExtras.supportFragmentManager.fragments.single() as UserProfileSettingFragment
        assertEquals("u1", fragment.requireArguments().getString("userId"))
        // The fragment is expected to sit directly in the activity's content container.
        assertEquals(android.R.id.content, fragment.id)
        val plain = Robolectric.buildActivity(UserProfileSettingActivity::class.java).setup().get()
        // With no extras, the fragment gets no arguments at all, rather than an empty bundle.
        assertNull(plain.supportFragmentManager.fragments.single().arguments)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun communityTabFollowsThePagerAndTheTabs() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = HomeCommunityTab()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // Raw ints with no mode bits act as UNSPECIFIED specs of 1080 and 1920. This gives the
        // pager a non-zero width for the drag distances below.
        activity.window.decorView.apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
        val pager = tab.viewPager
        pager.beginFakeDrag()
        // With a 1080 px pager this moves 324 px left, 30% of a page. The indicator should sit
        // partway between tab 0 and tab 1 while the selection stays on 0.
        pager.fakeDragBy(-pager.width * 0.3f)
        idle()
        assertTrue(tab.tabLayout.indicatorPosition > 0f && tab.tabLayout.indicatorPosition < 1f)
        assertEquals(0, tab.tabLayout.selectedTab)
        // A further 40% brings the total to 70% of a page (756 px of 1080). Releasing there should
        // settle on page 1.
        pager.fakeDragBy(-pager.width * 0.4f)
        pager.endFakeDrag()
        // Runs two seconds of looper time so the settle animation after endFakeDrag can finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(1, pager.currentItem)
        assertEquals(1, tab.tabLayout.selectedTab)
        // The selected page is also written back into the fragment's arguments under "page".
        assertEquals(1, tab.requireArguments().getInt("page"))
        // Tapping the first tab view should move the pager back and snap the indicator exactly to
        // 0.
        tab.tabLayout.getChildAt(0).performClick()
        idle()
        assertEquals(0, pager.currentItem)
        assertEquals(0f, tab.tabLayout.indicatorPosition)
        // Width becomes an EXACTLY 320 spec while height keeps the raw 1920. This checks the tab
        // label on a narrow screen.
        activity.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 1920); layout(0, 0, 320, 1920) }
        val following = tab.tabLayout.getChildAt(1) as TextView
        // "Following" must fit inside the second tab's width minus its padding, so the label is
        // not cut off.
        assertTrue(following.paint.measureText("Following") <= following.width - following.totalPaddingLeft - following.totalPaddingRight)
    }

    @Test
    fun swipeGuideLoadsAndPlaysItsAnimation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val guide = IRLSwipeGuideView(activity)
        var started = false
        guide.animationView.addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: android.animation.Animator) {
                started = true
            }
        })
        activity.setContentView(guide)
        // Waits at most 200 × 10 ms, about two seconds of real time, for the composition to
        // appear. idle() delivers anything posted back to the main looper between sleeps.
        repeat(200) { if (guide.animationView.composition == null) { Thread.sleep(10); idle() } }
        assertNotNull(guide.animationView.composition)
        assertTrue(started)
    }

    /**
     * Builds the view state for the given user id. The id decides whether the view treats the
     * profile as someone else's.
     */
    private fun info(userId: String) = UserMoreInfo(
        ProfileSection("Mika", "Coffee first"), BasicSection(listOf("25", "INFP")), PhotoSection(listOf("p1", "p2")),
        TagSection(listOf("hiking")), PromptSection(listOf("Best trip?" to "Kyoto")),
        TrackSection(Track("Song A", "Band", "https://media.test/a.mp3")), "Looking for friends", "Tokyo", null, userId, true, false, "mika",
    )

    @Test
    fun moreInfoShowsSectionsTrackStateAndTheOtherUserActions() {
        // Set before rendering so the view can compare the shown user "u2" against the current
        // user.
        UserContext.userId = "me"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = IRLUserMoreInfoView(activity)
        var reported = 0
        view.onReportRequest = { reported++ }
        view.state = info("u2")
        activity.setContentView(view)
        idle()
        val texts = view.texts()
        // "25 · INFP · Tokyo" is expected to join the basic-section values and the location with "
        // · ".
        listOf("Mika", "Looking for friends", "Coffee first", "25 · INFP · Tokyo", "#hiking", "Best trip?", "Kyoto", "▶  Song A · Band")
            .forEach { assertTrue(it, it in texts) }

        for (url in listOf("https://media.test/a.mp3", "https://media.test/b.mp3")) {
            // ShadowMediaPlayer needs media info registered for each data source it will load.
            // This gives both URLs a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        view.clickText("▶  Song A · Band")
        idle()
        // Tapping the track row starts the shared player, and the row label switches from ▶ to ❚❚.
        assertEquals(TrackPlayer.State.Playing, Players.trackPlayer().playback().value?.state())
        assertTrue("❚❚  Song A · Band" in view.texts())
        // Playing a different URL on the same shared player should return this view's row to the ▶
        // label.
        Players.trackPlayer().play("https://media.test/b.mp3")
        idle()
        assertTrue("▶  Song A · Band" in view.texts())

        view.clickText("Report")
        assertEquals(1, reported)
        view.clickText("Recommend")
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("ShareToSheet") as ShareToSheet
        // The share link is built from the viewed user's id, "u2".
        assertEquals("https://www.app.example/u/u2", sheet.requireArguments().getString("link"))

        // When the viewed user matches UserContext.userId, the Report action is expected to
        // disappear.
        view.state = info("me")
        idle()
        assertFalse("Report" in view.texts())
        // Stops the playback started above before the test ends.
        Players.trackPlayer().stop()
    }
}
