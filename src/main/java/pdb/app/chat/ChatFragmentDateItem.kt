/*
 * Shows a day label for a date-divider entry by passing the divider date's time value through
 * DateFormatter.formatDay.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import unnamed.ChatDateLabel
import unnamed.ChatListItem
import unnamed.DateFormatter

internal class ChatFragmentDateItem(private val item: ChatListItem) {
    @Composable
    fun composeDate(scope: LazyItemScope) {
        // Any entry that is not a DateDivider fails this cast.
        val date = (item as ChatListItem.DateDivider).date.time
        ChatDateLabel(DateFormatter.formatDay(date))
    }
}
