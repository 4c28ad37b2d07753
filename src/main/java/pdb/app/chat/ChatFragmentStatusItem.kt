/*
 * Passes a status entry's title, message and note straight to ChatStatusRow, with no click
 * handling or fragment callback.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import unnamed.ChatListItem
import unnamed.ChatStatusRow

internal class ChatFragmentStatusItem(private val item: ChatListItem) {
    @Composable
    fun composeStatus(scope: LazyItemScope) {
        val status = item as ChatListItem.Status
        ChatStatusRow(
            status.title,
            status.message,
            status.note
        )
    }
}
