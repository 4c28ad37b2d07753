/*
 * Shows the chat's origin title, and nothing when no title applies.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import pdb.app.wording.R

import unnamed.ChatListItem
import unnamed.ChatOriginTitle

internal class ChatFragmentTitleItem(private val item: ChatListItem) {
    @Composable
    fun composeTitle(scope: LazyItemScope) {
        val origin = item as ChatListItem.Origin
        // An explicit title wins; otherwise the title follows where the chat came from.
        val text: CharSequence? = if (!origin.title.isNullOrEmpty()) {
            origin.title
        } else if (origin.isFromBubbling) {
            stringResource(R.string.chat_from_bubbling_title)
        } else if (origin.isFromPaperPlane) {
            stringResource(R.string.chat_from_paper_plane_title)
        } else {
            null
        }
        // With no title and neither flag set, text is null and nothing is emitted.
        if (text != null) {
            ChatOriginTitle(text.toString())
        }
    }
}
