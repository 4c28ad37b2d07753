/*
 * Renders an options entry as a full-width row with 8 dp vertical padding, and a click passes the
 * entry to the fragment's onOptionsClick.
 */
package pdb.app.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import unnamed.ChatListItem
import unnamed.ChatOptionsRow

internal class ChatFragmentOptionItem(private val item: ChatListItem, private val fragment: ChatFragment) {
    @Composable
    fun composeOption(scope: LazyItemScope) {
        val modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
        // This throws ClassCastException if the entry is not an Options item.
        val option = item as ChatListItem.Options
        ChatOptionsRow(modifier, option) {
            fragment.onOptionsClick(option)
        }
    }
}
