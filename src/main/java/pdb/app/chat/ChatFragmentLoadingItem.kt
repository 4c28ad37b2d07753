/*
 * Draws the paging footer of the chat list: a centred spinner while more items load, and nothing
 * in every other load state.
 */
package pdb.app.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import pdb.app.base.R

import unnamed.ChatListItem
import unnamed.LoadState
import unnamed.LoadingIndicator

internal class ChatFragmentLoadingItem(private val item: ChatListItem) {
    @Composable
    fun composeLoading(scope: LazyItemScope) {
        val state = (item as ChatListItem.LoadMore).state
        // Any other state emits no UI, so the lazy item stays empty.
        if (state == LoadState.LOADING) {
            Box(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
                // TopCenter pins the spinner to the top of the padded full-width box.
                LoadingIndicator(Modifier.align(Alignment.TopCenter), colorResource(R.color.gray_02))
            }
        }
    }
}
