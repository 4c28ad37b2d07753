/*
 * A composable that draws a user's details as one clickable column. It shows the name, headline
 * and bio, a basics line, photo tiles, tags, prompts, a track row that plays or pauses through the
 * shared track player, and report and recommend actions.
 */
package pdb.app.user.irl

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import unnamed.Analytics
import unnamed.LocalAppColors
import unnamed.Players
import unnamed.TrackPlayer
import unnamed.UserMoreInfo

/**
 * Draws the sections of a user's more-info; the actions on another user show only for them.
 */
@Composable
fun IRLUserMoreInfoContent(
    data: UserMoreInfo,
    trackState: IRLUserMoreInfoView.TrackState,
    isOtherUser: Boolean,
    onReportClick: () -> Unit,
    onRecommendClick: () -> Unit,
    onTap: () -> Unit,
    userEnterSource: String,
    trackSource: String,
) {
    // Colours come from LocalAppColors, which is the light palette unless a caller provides
    // another.
    val colors = LocalAppColors.current
    val text = TextStyle(color = colors.text, fontSize = 15.sp)
    val secondary = TextStyle(color = colors.secondaryText, fontSize = 13.sp)
    // A tap anywhere in the column calls onTap. Tappable children handle their own taps instead.
    Column(
        Modifier.fillMaxWidth().background(colors.background).clickable { onTap() }.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An empty profile name falls back to userName. A tap opens that user's page, tagged with
        // userEnterSource.
        BasicText(
            data.profile.name.ifEmpty { data.userName },
            Modifier.clickable { Router.toUser(data.userId(), from = userEnterSource) },
            style = text.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold),
        )
        // A null headline is skipped, and an empty bio is turned into null so it is skipped too.
        listOfNotNull(data.headline, data.profile.bio.ifEmpty { null }).forEach { BasicText(it, style = text) }
        // For example, items ["25", "Leo"] with location "Paris" and no lastActive give "25 · Leo
        // · Paris"; nothing is drawn when the list is empty.
        val basics = data.basic.items + listOfNotNull(data.location, data.lastActive)
        if (basics.isNotEmpty()) BasicText(basics.joinToString(" · "), style = secondary)
        if (data.photos.urls.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // One 56 dp square in the surface colour is drawn for each photo URL.
                data.photos.urls.forEach { Box(Modifier.size(56.dp).background(colors.surface)) }
            }
        }
        // For example, ["music", "art"] becomes "#music  #art" in the accent colour.
        if (data.tags.tags.isNotEmpty()) BasicText(data.tags.tags.joinToString("  ") { "#$it" }, style = text.copy(color = colors.accent))
        // Each prompt is split into a question, in the secondary style, and an answer.
        data.prompts.prompts.forEach { (question, answer) ->
            BasicText(question, style = secondary)
            BasicText(answer, style = text)
        }
        val track = data.trackInfo().track()
        if (track != null) {
            // The glyph and the tap action both depend on whether the track player currently
            // reports Playing.
            val playing = trackState.state == TrackPlayer.State.Playing
            BasicText(
                "${if (playing) "❚❚" else "▶"}  ${track.title} · ${track.artist}",
                Modifier.fillMaxWidth().background(colors.surface).clickable {
                    // A track without a URL shows the row, but a tap does nothing.
                    val url = track.url ?: return@clickable
                    if (playing) {
                        Players.trackPlayer().pause()
                    } else {
                        // Only starting playback is logged; pausing is not.
                        Analytics.logEvent("profileTrackPlay", "source" to trackSource)
                        Players.trackPlayer().play(url)
                    }
                }.padding(12.dp),
                style = text,
            )
        }
        // Report and recommend appear only when the shown user is someone other than the viewer.
        if (isOtherUser) {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                BasicText(stringResource(R.string.common_report), Modifier.clickable { onReportClick() }.padding(8.dp), style = text)
                BasicText(stringResource(R.string.recommend), Modifier.clickable { onRecommendClick() }.padding(8.dp), style = text.copy(color = colors.accent))
            }
        }
    }
}
