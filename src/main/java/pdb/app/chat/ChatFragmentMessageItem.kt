package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import unnamed.ChatListItem
import unnamed.ConnectionRequestCard

internal class ChatFragmentMessageItem(private val item: ChatListItem, private val fragment: ChatFragment) {
    @Composable
    fun composeMessage(scope: LazyItemScope) {
        // Every field is read from the same ConnectionRequest, so any other item type throws
        // ClassCastException here.
        val date = (item as ChatListItem.ConnectionRequest).date
        val title = (item as ChatListItem.ConnectionRequest).title.toString()
        val subtitle = (item as ChatListItem.ConnectionRequest).subtitle.toString()
        // Title and subtitle are always turned into strings; footer and both reply fields stay
        // null when absent.
        val footer = (item as ChatListItem.ConnectionRequest).footer?.toString()
        val replyTitle = (item as ChatListItem.ConnectionRequest).replyTitle?.toString()
        val replySubtitle = (item as ChatListItem.ConnectionRequest).replySubtitle?.toString()
        ConnectionRequestCard(
            date,
            title,
            subtitle,
            footer,
            replyTitle,
            replySubtitle,
            { fragment.onConnectionRequest(item as ChatListItem.ConnectionRequest) },
            { fragment.onReplyRequest(item as ChatListItem.ConnectionRequest) }
        )
    }
}
