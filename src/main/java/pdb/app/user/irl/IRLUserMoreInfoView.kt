/*
 * A Compose-backed view that shows a user's extra profile info and also acts as its own
 * LifecycleOwner, so it can observe LiveData without a fragment. Callers push a UserMoreInfo
 * through state, and Content recomposes from stateLiveData. Attaching to a window moves the
 * lifecycle to started and subscribes to the track player's playback, which feeds trackState.
 * Detaching destroys the lifecycle, which drops that subscription.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import pdb.app.common.UserContext
import pdb.app.common.isSelf
import pdb.app.compose.WrapperComposeView
import pdb.app.profilebase.share.ShareToSheet
import unnamed.ActivityTracker
import unnamed.Analytics
import unnamed.AppColors
import unnamed.AppTheme
import unnamed.BasicSection
import unnamed.PhotoSection
import unnamed.Players
import unnamed.ProfileSection
import unnamed.PromptSection
import unnamed.ShareLinks
import unnamed.TagSection
import unnamed.TrackPlayer
import unnamed.TrackSection
import unnamed.UserMoreInfo

class IRLUserMoreInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) :
        WrapperComposeView(context, attributeSet, style), LifecycleOwner {

    /**
     * Reading falls back to defaultState when the LiveData holds null. Writing uses LiveData's
     * setValue, so it must happen on the main thread.
     */
    var state: UserMoreInfo
        get() = stateLiveData.value ?: defaultState
        set(value) {
            stateLiveData.value = value
        }

    /**
     * The player state is only shown when the playing URL equals this profile's track URL. If
     * another profile's song is playing, the state here is None. When both values are null they
     * match, but playback?.state() is then null, so the result is still None.
     */
    fun updateTrackState(playback: TrackPlayer.Playback?) {
        val playingUrl = playback?.url()
        val track = state.trackInfo().track()
        val newState = if (playingUrl == track?.url) {
            TrackState(playback?.state() ?: TrackPlayer.State.None)
        } else {
            TrackState(TrackPlayer.State.None)
        }
        trackState = newState
    }

    var onReportRequest: (() -> Unit)? = null

    data class TrackState(val state: TrackPlayer.State)

    /**
     * Compose state, so setting it recomposes Content, which reads it.
     */
    private var trackState by mutableStateOf(TrackState(TrackPlayer.State.None))

    /**
     * This must be declared before stateLiveData, which is seeded with it during initialization.
     */
    val defaultState = UserMoreInfo(ProfileSection(), BasicSection(), PhotoSection(), TagSection(), PromptSection(), TrackSection(), null, null, null, "", false, false, "")

    val stateLiveData = MutableLiveData(defaultState)

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    @Composable
    override fun Content() {
        // If the LiveData holds null, nothing is drawn.
        val info = stateLiveData.observeAsState().value ?: return
        val isDarkTheme = isSystemInDarkTheme()
        CompositionLocalProvider(
                AppTheme.localColors() provides if (isDarkTheme) AppTheme.darkColors() else AppColors()) {
            IRLUserMoreInfoContent(
                data = info,
                trackState = trackState,
                isOtherUser = !UserContext.isCurrentUser(info.userId()),
                onReportClick = {
                    onReportRequest?.invoke()
                },
                onRecommendClick = {
                    if (info.isIrl()) {
                        Analytics.logEvent("othersIRLRecommendClick")
                    } else {
                        Analytics.logEvent("othersMeetRecommendClick")
                    }
                    val activity = ActivityTracker.currentActivity() as? FragmentActivity ?: return@IRLUserMoreInfoContent
                    ShareToSheet.show(
                            activity.supportFragmentManager,
                            "",
                            ShareLinks.userLink(info.userId()),
                            "IRL"
                    )
                },
                onTap = {},
                userEnterSource = "irl_preview",
                trackSource = if (isSelf(info.userId())) "self" else "other"
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // This view is the owner, so updates arrive only while it is started. The ON_DESTROY sent
        // on detach removes the observer.
        Players.trackPlayer().playback().observe(this, ::updateTrackState)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
