/*
 * The models of the chat screen: the row kinds of the chat list, with ChatListItem itself a
 * ChatItem subclass; enums for load state, chat kind, page state, group roles, reactions and
 * targets; the warnings a chat can show; and small state holders for the panel, the message menu,
 * the box and the channel.
 */
package unnamed

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message
import java.util.Date
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.ui.popup.ActionPopup

/**
 * One row of the chat list. The kinds the list draws through its row renderers are the
 * ChatListItem kinds; a request is a connection request, a read-receipt prompt an action row and
 * an action item an options row.
 */
sealed class ChatItem {
    data class MessageItem(
        val message: Message,
        val isProfileHidden: Boolean,
        val viewType: Int,
        val isMine: Boolean,
        val isFailed: Boolean,
    ) : ChatItem()

    /**
     * A request row is a connection request with no reply title or subtitle; the nulls are passed
     * on here.
     */
    class RequestItem(
        val type: Type,
        date: Date,
        title: CharSequence,
        subtitle: CharSequence,
        footer: CharSequence?,
    ) : ChatListItem.ConnectionRequest(date, title, subtitle, footer, null, null) {
        enum class Type { ReceivedReq, SentReq, SentReqSupper }
    }

    /**
     * The coins value is carried on an action row.
     */
    class ReadReceiptItem(val coins: Int) : ChatListItem.Action()

    class ActionItem(val action: ChatAction?) : ChatListItem.Options()
}

/**
 * Because this class extends ChatItem, every ChatListItem kind is also a ChatItem, and the three
 * ChatItem rows above sit in both hierarchies.
 */
sealed class ChatListItem : ChatItem() {
    open class Action : ChatListItem()

    class Banner(val text: CharSequence) : ChatListItem()

    data class DateDivider(val date: Date) : ChatListItem()

    data class LoadMore(val state: LoadState) : ChatListItem()

    open class ConnectionRequest(
        val date: Date,
        val title: CharSequence,
        val subtitle: CharSequence,
        val footer: CharSequence?,
        val replyTitle: CharSequence?,
        val replySubtitle: CharSequence?,
    ) : ChatListItem()

    open class Options : ChatListItem()

    class Status(val title: String, val message: String, val note: String?) : ChatListItem()

    data class Origin(val title: CharSequence?, val isFromBubbling: Boolean, val isFromPaperPlane: Boolean) : ChatListItem()
}

enum class LoadState { IDLE, LOADING, END }

class ChatAction(val code: Int, val payload: Any?)

enum class ChatType { NORMAL, GROUP, INSTANT, EXPIRED, REQUEST }

enum class PageState { NONE, LOADING, EMPTY, ERROR, RESET }

/**
 * role is the string form, such as "moderator" for Mod.
 */
enum class GroupRole(val role: String) {
    Admin("admin"),
    Mod("moderator"),
    Member("member"),
}

data class BottomPanelState(val showAward: Boolean = false)

data class MessageMenuState(
    val actions: List<ActionPopup.Item>? = null,
    val messageId: String? = null,
)

enum class ReactionEmoji(val type: String, val url: String, val symbol: String) {
    Like("like", "https://www.app.example/emoji/like.png", "❤"),
    Laugh("haha", "https://www.app.example/emoji/haha.png", "😂"),
    Wow("wow", "https://www.app.example/emoji/wow.png", "😮"),
    ;

    companion object {
        /**
         * The types come in declaration order: "like", "haha", "wow".
         */
        fun supportedTypes(): List<String> = entries.map { it.type }

        /**
         * An unknown type such as "sad" returns null.
         */
        fun of(type: String): ReactionEmoji? = entries.firstOrNull { it.type == type }
    }
}

enum class RechargeScene(val key: String) { ChatRead("chat_read") }

enum class TargetType { USER, MESSAGE, GROUP, INSTANT_CHAT }

sealed interface ChatWarning

/**
 * The user warnings carry the id of the user they concern; the birth-year and rules warnings are
 * single objects without data.
 */
sealed interface UserWarning : ChatWarning {
    val userId: String
}

object BirthYearWarning : ChatWarning

class UserReportWarning(override val userId: String) : UserWarning

class UserBlockWarning(override val userId: String) : UserWarning

object RulesWarning : ChatWarning

/**
 * A new box starts as not typing and loading.
 */
data class BoxState(val isOtherTyping: Boolean = false, val state: PageState = PageState.LOADING)

data class Peer(val userId: String)

class ChannelInfo(
    val channel: Channel?,
    val otherUserId: String?,
    val muted: StateFlow<Boolean>,
    val isGroup: Boolean,
)

/**
 * The channel's cid for a group channel. It is null for a direct chat or when there is no channel.
 */
fun ChannelInfo.groupCid(): String? = channel?.cid?.takeIf { isGroup }
