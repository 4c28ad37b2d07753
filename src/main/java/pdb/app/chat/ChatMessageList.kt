package pdb.app.chat

import android.view.View
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.findFragment
import androidx.lifecycle.LiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.ui.popup.ActionPopup
import unnamed.ChatItem
import unnamed.ChatListItem
import unnamed.LocalAppColors
import unnamed.MessageMenuState
import unnamed.ReactionEmoji

/**
 * The chat rows: messages drawn here, every other kind through its row renderer. It scrolls to
 * the bottom on each scroll tick and opens the menu of the message that menuState names.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChatMessageList(
    items: Flow<List<ChatItem>>,
    loadingMore: StateFlow<Boolean>,
    scrollTick: StateFlow<Int>,
    menuState: LiveData<MessageMenuState>,
    onRequestClick: (ChatItem.RequestItem) -> Unit,
    onRequestAction: (ChatItem.RequestItem) -> Unit,
    onAvatarClick: (ChatItem.MessageItem) -> Unit,
    onDoubleTap: (ChatItem.MessageItem) -> Unit,
    onLongPress: (ChatItem.MessageItem, View) -> Unit,
    onMessageClick: (ChatItem.MessageItem) -> Unit,
    onMenuItemClick: (ActionPopup.Item, ChatItem.MessageItem) -> Unit,
    onMenuDismiss: () -> Unit,
    onReactionClick: (ReactionEmoji, ChatItem.MessageItem) -> Unit,
    onReadReceiptClick: (ChatItem.ReadReceiptItem) -> Unit,
    onActionClick: (ChatItem.ActionItem) -> Unit,
) {
    val rows by items.collectAsState(emptyList())
    val loading by loadingMore.collectAsState()
    val tick by scrollTick.collectAsState()
    val menu by menuState.observeAsState(MessageMenuState())
    val view = LocalView.current
    val fragment = runCatching { view.findFragment<ChatFragment>() }.getOrNull()
    val listState = rememberLazyListState()
    LaunchedEffect(tick, rows.size) {
        if (rows.isNotEmpty()) listState.scrollToItem(rows.size - 1)
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        if (loading) item { ChatFragmentLoadingItem(ChatListItem.LoadMore(unnamed.LoadState.LOADING)).composeLoading(this) }
        items(rows) { row ->
            when (row) {
                is ChatItem.MessageItem -> MessageRow(row, menu, view, onAvatarClick, onDoubleTap, onLongPress, onMessageClick, onMenuItemClick, onMenuDismiss, onReactionClick)
                is ChatListItem.Action -> if (fragment != null) ChatFragmentActionItem(row, fragment).composeAction(this)
                is ChatListItem.Banner -> ChatFragmentBoxItem(row).composeBox(this)
                is ChatListItem.DateDivider -> ChatFragmentDateItem(row).composeDate(this)
                is ChatListItem.LoadMore -> ChatFragmentLoadingItem(row).composeLoading(this)
                is ChatListItem.ConnectionRequest -> if (fragment != null) ChatFragmentMessageItem(row, fragment).composeMessage(this)
                is ChatListItem.Options -> if (fragment != null) ChatFragmentOptionItem(row, fragment).composeOption(this)
                is ChatListItem.Status -> ChatFragmentStatusItem(row).composeStatus(this)
                is ChatListItem.Origin -> ChatFragmentTitleItem(row).composeTitle(this)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageRow(
    item: ChatItem.MessageItem,
    menu: MessageMenuState,
    view: View,
    onAvatarClick: (ChatItem.MessageItem) -> Unit,
    onDoubleTap: (ChatItem.MessageItem) -> Unit,
    onLongPress: (ChatItem.MessageItem, View) -> Unit,
    onMessageClick: (ChatItem.MessageItem) -> Unit,
    onMenuItemClick: (ActionPopup.Item, ChatItem.MessageItem) -> Unit,
    onMenuDismiss: () -> Unit,
    onReactionClick: (ReactionEmoji, ChatItem.MessageItem) -> Unit,
) {
    val colors = LocalAppColors.current
    val message = item.message
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (item.isMine) Arrangement.End else Arrangement.Start,
    ) {
        if (!item.isMine) {
            Box(Modifier.size(32.dp).background(colors.accent, CircleShape).clickable { onAvatarClick(item) }, contentAlignment = Alignment.Center) {
                BasicText(message.user.name.take(1).uppercase(), style = TextStyle(color = Color.White))
            }
        }
        Column(Modifier.padding(horizontal = 8.dp), horizontalAlignment = if (item.isMine) Alignment.End else Alignment.Start) {
            if (!item.isMine) BasicText(message.user.name, style = TextStyle(color = colors.secondaryText, fontSize = 11.sp))
            Column(
                Modifier.background(if (item.isMine) colors.accent else colors.surface, RoundedCornerShape(12.dp))
                    .combinedClickable(onClick = { onMessageClick(item) }, onDoubleClick = { onDoubleTap(item) }, onLongClick = { onLongPress(item, view) })
                    .padding(10.dp),
            ) {
                val textColor = if (item.isMine) Color.White else colors.text
                message.replyTo?.let { BasicText("↪ ${it.user.name}: ${it.text}", style = TextStyle(color = textColor.copy(alpha = 0.7f), fontSize = 12.sp)) }
                message.attachments.forEach { attachment ->
                    val label = when (attachment.type) {
                        "image", "giphy" -> "🖼 ${attachment.title ?: attachment.imageUrl.orEmpty()}"
                        "audio" -> "🎤 ${attachment.assetUrl.orEmpty()}"
                        "music" -> "♪ ${attachment.title.orEmpty()}"
                        "award" -> "🏆 ${attachment.title.orEmpty()}"
                        else -> attachment.title ?: attachment.ogUrl ?: attachment.titleLink.orEmpty()
                    }
                    BasicText(label, style = TextStyle(color = textColor))
                }
                if (message.text.isNotEmpty() || message.deletedAt != null) {
                    BasicText(if (message.deletedAt != null) stringResource(pdb.app.wording.R.string.chat_message_deleted) else message.text, style = TextStyle(color = textColor))
                }
            }
            if (item.isFailed) BasicText("!", style = TextStyle(color = Color(0xFFD32F2F)))
            if (message.latestReactions.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    message.latestReactions.groupBy { it.type }.forEach { (type, reactions) ->
                        val emoji = ReactionEmoji.of(type) ?: return@forEach
                        val mine = message.ownReactions.any { it.type == type }
                        BasicText(
                            "${emoji.symbol}${reactions.size}",
                            Modifier.background(if (mine) colors.accent.copy(alpha = 0.2f) else colors.surface, RoundedCornerShape(8.dp))
                                .clickable { onReactionClick(emoji, item) }.padding(horizontal = 6.dp, vertical = 2.dp),
                            style = TextStyle(color = colors.text, fontSize = 12.sp),
                        )
                    }
                }
            }
            val actions = menu.actions
            if (actions != null && menu.messageId == message.id) {
                Column(Modifier.background(colors.surface, RoundedCornerShape(8.dp)).padding(vertical = 4.dp)) {
                    actions.forEach { action ->
                        BasicText(
                            action.text,
                            Modifier.clickable {
                                onMenuDismiss()
                                onMenuItemClick(action, item)
                            }.padding(horizontal = 16.dp, vertical = 10.dp),
                            style = TextStyle(color = Color(action.textColor)),
                        )
                    }
                }
            }
        }
    }
}
