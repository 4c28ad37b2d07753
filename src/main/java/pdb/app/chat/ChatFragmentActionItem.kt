/*
 * Renders a chat list entry as an action row, and a tap on it calls the fragment's onReadReceipt
 * with that same entry.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import unnamed.ChatActionRow
import unnamed.ChatListItem

internal class ChatFragmentActionItem(private val item: ChatListItem, private val fragment: ChatFragment) {
    @Composable
    fun composeAction(scope: LazyItemScope) {
        val action = item as ChatListItem.Action
        ChatActionRow(action) {
            fragment.onReadReceipt(action)
        }
    }
}
