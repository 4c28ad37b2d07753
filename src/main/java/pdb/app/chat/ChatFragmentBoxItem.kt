/*
 * Draws a banner entry from the chat list inside a full-width box with 32 dp horizontal and 16 dp
 * vertical padding, and wires no callbacks.
 */
package pdb.app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import unnamed.ChatBanner
import unnamed.ChatListItem

internal class ChatFragmentBoxItem(private val item: ChatListItem) {
    @Composable
    fun composeBox(scope: LazyItemScope) {
        // The cast throws ClassCastException for any entry that is not a Banner.
        val banner = item as ChatListItem.Banner
        Box(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 16.dp)) {
            ChatBanner(Modifier, banner)
        }
    }
}
