// Stand-in for the chat SDK's client and its server (neither is served here): an in-memory chat
// server holding channels, members, messages, reactions, read state, typing, mute, bans, blocks
// and reports, with only the calls the project makes. Each channel's state is a StateFlow seen
// from the connected user.
package io.getstream.chat.android.client

import io.getstream.chat.android.client.api2.model.dto.ErrorDto
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class AwardOffer(val id: String, val name: String, val coins: Int)

class ChatException(val error: ErrorDto) : Exception(error.message)

data class ChannelState(
    val user: User?,
    val channel: Channel,
    val messages: List<Message>,
    val unreadCount: Int,
    val typingUserIds: Set<String>,
    val muted: Boolean,
    val deleted: Boolean,
)

/**
 * Every call here runs at once on the caller's thread, then returns its value or throws
 * ChatException, whereas the SDK's ChatClient returns a Call that must be executed or enqueued.
 */
class ChatClient {
    private class Stored(
        var channel: Channel,
        val messages: MutableList<Message> = mutableListOf(),
        val reads: MutableMap<String, Date> = mutableMapOf(),
        val typing: MutableSet<String> = mutableSetOf(),
        val mutedBy: MutableSet<String> = mutableSetOf(),
        var deleted: Boolean = false,
        val state: MutableStateFlow<ChannelState?>,
    )

    private val channels = mutableMapOf<String, Stored>()
    private val flows = mutableMapOf<String, MutableStateFlow<ChannelState?>>()
    val reports = mutableListOf<Pair<String, String>>()
    val blocks = mutableListOf<Pair<String, String>>()
    var currentUser: User? = null
        private set

    /**
     * No token is taken and the user is set on the spot; the SDK's connectUser takes a token and
     * returns a Call that connects over the socket.
     */
    fun connectUser(user: User) {
        currentUser = user
        channels.keys.forEach(::publish)
    }

    /** Changes the connected user's data; every channel sees the change. */
    fun updateUser(extraData: Map<String, Any>) {
        currentUser = currentUser?.let { it.copy(extraData = it.extraData + extraData) }
        channels.keys.forEach(::publish)
    }

    private fun me(): String = currentUser?.id ?: throw ChatException(error(401, "not connected"))

    private fun error(code: Int, message: String) = ErrorDto(code, message, code, emptyMap(), "", emptyList(), "")

    private fun stored(cid: String): Stored = channels[cid]?.takeIf { !it.deleted } ?: throw ChatException(error(404, "channel $cid not found"))

    fun createChannel(channel: Channel, messages: List<Message> = emptyList()) {
        channels[channel.cid] = Stored(channel.copy(membership = null), messages.toMutableList(), state = flow(channel.cid))
        publish(channel.cid)
    }

    private fun flow(cid: String) = flows.getOrPut(cid) { MutableStateFlow(null) }

    fun channelState(cid: String): StateFlow<ChannelState?> = flow(cid)

    private fun publish(cid: String) {
        val s = channels[cid] ?: return
        val me = currentUser?.id
        val lastRead = s.reads[me] ?: Date(0)
        s.state.value = ChannelState(
            user = currentUser,
            channel = s.channel.copy(membership = s.channel.members.firstOrNull { it.user.id == me && !it.banned }),
            messages = s.messages.map { m -> m.copy(ownReactions = m.latestReactions.filter { it.userId == me }) },
            unreadCount = s.messages.count { it.user.id != me && it.deletedAt == null && (it.createdAt ?: Date(0)).after(lastRead) },
            typingUserIds = s.typing - setOfNotNull(me),
            muted = me in s.mutedBy,
            deleted = s.deleted,
        )
    }

    private fun update(cid: String, block: Stored.() -> Unit) {
        stored(cid).block()
        publish(cid)
    }

    fun sendMessage(cid: String, message: Message): Message {
        val me = currentUser ?: throw ChatException(error(401, "not connected"))
        val sent = message.copy(
            id = message.id.ifEmpty { UUID.randomUUID().toString() }, cid = cid, user = me,
            createdAt = Date(), ownReactions = emptyList(),
        )
        update(cid) {
            if (channel.members.none { it.user.id == me.id && !it.banned }) throw ChatException(error(403, "not a member of $cid"))
            messages.removeAll { it.id == sent.id }
            messages += sent
            typing -= me.id
            reads[me.id] = Date()
        }
        return sent
    }

    private fun editMessage(cid: String, messageId: String, edit: (Message) -> Message) = update(cid) {
        val index = messages.indexOfFirst { it.id == messageId }
        if (index < 0) throw ChatException(error(404, "message $messageId not found"))
        messages[index] = edit(messages[index])
    }

    /**
     * The message is removed from the list outright, whereas the SDK's deleteMessage by default
     * soft-deletes it, keeping it with a deletion date.
     */
    fun deleteMessage(cid: String, messageId: String) = update(cid) {
        if (!messages.removeAll { it.id == messageId }) throw ChatException(error(404, "message $messageId not found"))
    }

    fun sendReaction(cid: String, reaction: Reaction) = editMessage(cid, reaction.messageId) { m ->
        m.copy(latestReactions = m.latestReactions.filterNot { it.userId == me() && it.type == reaction.type } + reaction.copy(userId = me()))
    }

    fun deleteReaction(cid: String, messageId: String, type: String) = editMessage(cid, messageId) { m ->
        m.copy(latestReactions = m.latestReactions.filterNot { it.userId == me() && it.type == type })
    }

    fun markRead(cid: String) = update(cid) { reads[me()] = Date() }

    fun keystroke(cid: String, userId: String = me(), typing: Boolean = true) = update(cid) {
        if (typing) this.typing += userId else this.typing -= userId
    }

    fun muteChannel(cid: String, muted: Boolean) = update(cid) { if (muted) mutedBy += me() else mutedBy -= me() }

    fun setMembers(cid: String, members: List<Member>) = update(cid) { channel = channel.copy(members = members) }

    fun removeMember(cid: String, userId: String) = update(cid) { channel = channel.copy(members = channel.members.filterNot { it.user.id == userId }) }

    fun banUser(cid: String, userId: String) = update(cid) {
        channel = channel.copy(members = channel.members.map { if (it.user.id == userId) it.copy(banned = true) else it })
    }

    fun updateChannel(cid: String, extraData: Map<String, Any>) = update(cid) { channel = channel.copy(extraData = channel.extraData + extraData) }

    /** Deleting a deleted channel succeeds; a cid never created is refused. */
    fun deleteChannel(cid: String) {
        (channels[cid] ?: throw ChatException(error(404, "channel $cid not found"))).deleted = true
        publish(cid)
    }

    fun flagMessage(messageId: String) {
        reports += me() to messageId
    }

    fun flagUser(userId: String, reason: String) {
        reports += me() to "$userId:$reason"
    }

    /** The server's translation: each word turned around, marked with the language. */
    fun translate(cid: String, messageId: String, language: String): String {
        val message = stored(cid).messages.firstOrNull { it.id == messageId } ?: throw ChatException(error(404, "message $messageId not found"))
        return "[$language] " + message.text.split(" ").joinToString(" ") { it.reversed() }
    }

    private val catalogue = listOf(AwardOffer("rose", "Rose", 10), AwardOffer("star", "Star", 50), AwardOffer("crown", "Crown", 200))
    val coins = mutableMapOf<String, Int>()

    fun awards(): List<AwardOffer> = catalogue

    /** Spends the award's price from the user's coins and posts the award; false when coins are short. */
    fun giveAward(cid: String, awardId: String): Boolean {
        val award = catalogue.first { it.id == awardId }
        val balance = coins[me()] ?: 0
        if (balance < award.coins) return false
        sendMessage(cid, Message(attachments = listOf(Attachment(type = "award", title = award.name, extraData = mapOf("awardId" to award.id, "coins" to award.coins)))))
        coins[me()] = balance - award.coins
        return true
    }

    fun blockUser(userId: String) {
        blocks += me() to userId
    }

    companion object {
        private val instance = ChatClient()

        /**
         * This always returns the one ready-made instance, whereas the SDK's instance() throws
         * until a client has been built with ChatClient.Builder.
         */
        fun instance(): ChatClient = instance
    }
}
