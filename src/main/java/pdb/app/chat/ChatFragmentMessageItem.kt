/*
 * Renders a connection-request entry as a card and passes its text fields as strings. It wires two
 * callbacks back to the fragment, one for the request and one for its reply.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import unnamed.ChatListItem
import unnamed.ConnectionRequestCard

internal class ChatFragmentMessageItem(private val item: ChatListItem, private val fragment: ChatFragment) {
    @Composable
    fun composeMessage(scope: LazyItemScope) {
        // After this cast the stable item property is smart-cast to ConnectionRequest, so the next
        // lines read its fields directly.
        val date = (item as ChatListItem.ConnectionRequest).date
        val title = item.title.toString()
        val subtitle = item.subtitle.toString()
        // Footer and reply texts are nullable and stay null instead of becoming the string "null".
        val footer = item.footer?.toString()
        val replyTitle = item.replyTitle?.toString()
        val replySubtitle = item.replySubtitle?.toString()
        ConnectionRequestCard(
            date,
            title,
            subtitle,
            footer,
            replyTitle,
            replySubtitle,
            { fragment.onConnectionRequest(item) },
            { fragment.onReplyRequest(item) }
        )
    }
}
