/*
 * Compose rows and cards for a chat list, each drawn with BasicText in colors from LocalAppColors.
 * None of these functions keeps state: what they show comes from their parameters, and for actions
 * and options from string resources chosen by the item's concrete type. Taps go back through the
 * lambdas they receive. ConnectionRequestCard and ChatStatusRow add their optional lines only when
 * the matching argument is set.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Date
import pdb.app.chat.ChatViewModel
import pdb.app.wording.R

@Composable
fun ChatActionRow(action: ChatListItem.Action, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    // Only a read-receipt action gets text, formatted with its coin count; any other action gets
    // an empty label but stays clickable.
    val text = if (action is ChatItem.ReadReceiptItem) stringResource(R.string.chat_read_receipt_prompt, action.coins) else ""
    // The first padding sits outside the rounded background and the second inside it. That leaves
    // a 32 dp side margin around a card with 12 dp of inner space, and the clickable area is the
    // card itself, not the margin.
    BasicText(
        text,
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp).background(colors.surface, RoundedCornerShape(8.dp)).clickable { onClick() }.padding(12.dp),
        style = TextStyle(color = colors.accent, fontSize = 13.sp),
    )
}

@Composable
fun ChatBanner(modifier: Modifier, banner: ChatListItem.Banner) {
    val colors = LocalAppColors.current
    // The caller's modifier is extended first, so its own settings come before the full width,
    // background and padding added here; unlike the action row there is no margin or click.
    BasicText(banner.text.toString(), modifier.fillMaxWidth().background(colors.surface, RoundedCornerShape(8.dp)).padding(12.dp), style = TextStyle(color = colors.text))
}

@Composable
fun ChatDateLabel(text: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        BasicText(text, style = TextStyle(color = LocalAppColors.current.secondaryText, fontSize = 12.sp))
    }
}

@Composable
fun LoadingIndicator(modifier: Modifier, color: Color) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Three static 8 dp dots spaced 4 dp apart make the row 3 × 8 + 2 × 4 = 32 dp wide before
        // anything the modifier adds.
        repeat(3) { Box(Modifier.size(8.dp).background(color, CircleShape)) }
    }
}

@Composable
fun ConnectionRequestCard(
    date: Date,
    title: String,
    subtitle: String,
    footer: String?,
    replyTitle: String?,
    replySubtitle: String?,
    onClick: () -> Unit,
    onReplyClick: () -> Unit,
) {
    val colors = LocalAppColors.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp).background(colors.surface, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // DateFormatter.formatDay shows "Today" for the current calendar day and a "MMM d, yyyy"
        // date otherwise.
        BasicText(DateFormatter.formatDay(date.time), style = TextStyle(color = colors.secondaryText, fontSize = 11.sp))
        // Only the title and subtitle react to taps: the title calls onClick and the subtitle
        // calls onReplyClick.
        BasicText(title, Modifier.clickable { onClick() }, style = TextStyle(color = colors.text, fontWeight = FontWeight.Bold))
        BasicText(subtitle, Modifier.clickable { onReplyClick() }, style = TextStyle(color = colors.accent))
        // Each optional line is left out when its value is null, so the 6 dp spacing only
        // separates the lines that are shown.
        footer?.let { BasicText(it, style = TextStyle(color = colors.secondaryText, fontSize = 12.sp)) }
        replyTitle?.let { BasicText(it, style = TextStyle(color = colors.text)) }
        replySubtitle?.let { BasicText(it, style = TextStyle(color = colors.secondaryText)) }
    }
}

@Composable
fun ChatOptionsRow(modifier: Modifier, options: ChatListItem.Options, onClick: () -> Unit) {
    // The resend label appears only when options is an ActionItem whose action code equals
    // ChatViewModel.RESEND; for any other options the safe cast gives null and the label is empty.
    val label = if ((options as? ChatItem.ActionItem)?.action?.code == ChatViewModel.RESEND) stringResource(R.string.chat_message_resend) else ""
    Box(modifier, contentAlignment = Alignment.CenterEnd) {
        // The Box aligns the label to the end, and it uses a fixed red rather than a theme color.
        BasicText(label, Modifier.clickable { onClick() }.padding(horizontal = 16.dp), style = TextStyle(color = Color(0xFFD32F2F), fontSize = 12.sp))
    }
}

@Composable
fun ChatStatusRow(title: String, message: String, note: String?) {
    val colors = LocalAppColors.current
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        BasicText(title, style = TextStyle(color = colors.text, fontWeight = FontWeight.Bold))
        // The message line is skipped when empty, and the note line below it is skipped when null.
        if (message.isNotEmpty()) BasicText(message, style = TextStyle(color = colors.secondaryText))
        note?.let { BasicText(it, style = TextStyle(color = colors.secondaryText, fontSize = 11.sp)) }
    }
}

@Composable
fun ChatOriginTitle(text: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
        BasicText(text, style = TextStyle(color = LocalAppColors.current.accent, fontWeight = FontWeight.Bold))
    }
}
