/*
 * Drives one conversation from the Stream chat client's channel state flow. initChat subscribes to
 * that flow and copies each emission into a private state, which feeds the derived flows and,
 * combined with locally failed messages, translations and a debug flag, the list of rows the
 * screen renders. Sends go through one path that fills in ids, clears the reply target and records
 * failures. File sends upload first on the IO dispatcher and park failed uploads by message id so
 * a resend can retry them. initChat has to run before the cid-based actions, because cid stays
 * empty until chatIntentData is set.
 */
package pdb.app.chat

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import github.leavesczy.matisse.MediaResource
import io.getstream.chat.android.client.ChannelState
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Attachment
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.chat.instant.InstantChatManager
import pdb.app.common.UserContext
import pdb.app.fundation.giphy.Gif
import pdb.app.fundation.music.MusicTrack
import pdb.app.im.api.ChatIntentData
import pdb.app.wording.R
import unnamed.Analytics
import unnamed.AppContext
import unnamed.AppPrefs
import unnamed.BirthYearWarning
import unnamed.BoxState
import unnamed.ChannelInfo
import unnamed.ChatAction
import unnamed.ChatFileSender
import unnamed.ChatItem
import unnamed.ChatListItem
import unnamed.ChatType
import unnamed.ChatWarning
import unnamed.GroupRole
import unnamed.LoadState
import unnamed.NoOpUploadCallback
import unnamed.PageState
import unnamed.Peer
import unnamed.RulesWarning
import unnamed.SendError
import unnamed.SendResult
import unnamed.UserBlockWarning
import unnamed.UserReportWarning

/**
 * One conversation on the chat server: its rows, its kind, the peer, and every action the screen
 * offers. Messages that could not be sent stay in the list as failed until resent.
 */
class ChatViewModel : ViewModel() {
    private val client = ChatClient.instance()
    /**
     * Latest channel snapshot; null until the subscription started by initChat delivers one.
     */
    private val state = MutableStateFlow<ChannelState?>(null)
    /**
     * Messages whose send or upload failed; rendered among server messages and removed again when
     * resent.
     */
    private val failed = MutableStateFlow<List<Message>>(emptyList())
    /**
     * Translated text keyed by message id, appended under the original text in buildItems.
     */
    private val translations = MutableStateFlow<Map<String, String>>(emptyMap())
    private val replying = MutableStateFlow<Message?>(null)
    private val ownerDebug = MutableStateFlow(false)
    /**
     * Collector for the current channel, cancelled whenever initChat subscribes again.
     */
    private var stateJob: Job? = null
    private val sender = ChatFileSender()

    var chatIntentData: ChatIntentData? = null
        private set
    val replyMessage: StateFlow<Message?> = replying
    val chatType = MutableStateFlow<ChatType?>(null)
    val reporter = MutableStateFlow<Peer?>(null)
    val warnings = MutableStateFlow<List<ChatWarning>?>(null)
    val boxState = MutableStateFlow(BoxState())
    val prompts = MutableStateFlow<List<String>>(emptyList())
    val mentions = MutableStateFlow<List<io.getstream.chat.android.models.User>>(emptyList())
    var groupChannelInfo: StateFlow<ChannelInfo?>? = null
        private set

    /**
     * combine re-runs buildItems whenever any of the four inputs changes; with no snapshot yet the
     * list is a single loading LoadMore row.
     */
    val chatItems: Flow<List<ChatItem>?> = combine(state, failed, translations, ownerDebug) { channel, failedMessages, translated, debug ->
        channel?.let { buildItems(it, failedMessages, translated, debug) } ?: listOf(ChatListItem.LoadMore(LoadState.LOADING))
    }
    /**
     * True only when the current user is a member of the channel who is marked banned.
     */
    val isBannedFromGroup: Flow<Boolean> = state.map { s -> s != null && s.channel.members.any { it.user.id == UserContext.userId && it.banned } }
    val unreadCount: Flow<Int> = state.map { it?.unreadCount ?: 0 }
    val unsupportedMessage: Flow<Boolean> = state.map { s -> s != null && s.messages.any { viewTypeOf(it) == UNSUPPORTED } }
    /**
     * Null before the first snapshot, then true unless extraData canExtend is exactly false, so a
     * missing key counts as extendable.
     */
    val canExtend: Flow<Boolean?> = state.map { s -> s?.let { it.channel.extraData["canExtend"] != false } }
    val requestState: Flow<Any?> = state.map { s -> s?.channel?.extraData?.get("requester")?.takeIf { s.channel.extraData["chatType"] == ChatType.REQUEST.name && it != me } }

    /**
     * Empty until initChat stores data with a cid, so client calls made earlier target an empty
     * id.
     */
    private val cid get() = chatIntentData?.cid.orEmpty()
    private val me get() = UserContext.userId

    fun initChat(context: Context, owner: LifecycleOwner, data: ChatIntentData, forceRefresh: Boolean): Boolean {
        // No cid means nothing to subscribe to and the caller gets false; the same data without
        // forceRefresh keeps the running subscription and returns true.
        val cid = data.cid ?: return false
        if (chatIntentData == data && !forceRefresh) return true
        chatIntentData = data
        chatType.value = data.type
        val flow = client.channelState(cid)
        // Eager sharing seeded with the flow's current value lets currentChannel() answer at once
        // rather than after the first emission.
        groupChannelInfo = flow.map { s -> s?.let(::channelInfo) }.stateIn(viewModelScope, SharingStarted.Eagerly, flow.value?.let(::channelInfo))
        // Cancelling first keeps a single collector writing state, so an earlier channel's
        // emissions cannot overwrite the new one.
        stateJob?.cancel()
        stateJob = viewModelScope.launch {
            flow.collect { s ->
                state.value = s
                if (s != null) onChannel(s)
            }
        }
        return true
    }

    fun reload(context: Context, owner: LifecycleOwner) {
        // Goes back through initChat with forceRefresh so the subscription restarts even though
        // the data is unchanged.
        chatIntentData?.let { initChat(context, owner, it, true) }
    }

    /**
     * The peer id is the first member other than me, and the muted value is copied into a fresh
     * flow for each snapshot.
     */
    private fun channelInfo(s: ChannelState) = ChannelInfo(
        s.channel,
        s.channel.members.firstOrNull { it.user.id != me }?.user?.id,
        MutableStateFlow(s.muted),
        s.channel.extraData["chatType"] == ChatType.GROUP.name,
    )

    private fun onChannel(s: ChannelState) {
        // The server's extraData chatType wins over the intent's type, and NORMAL is used when
        // neither is set.
        val type = (s.channel.extraData["chatType"] as? String)?.let(ChatType::valueOf) ?: chatIntentData?.type ?: ChatType.NORMAL
        chatType.value = type
        if (type == ChatType.INSTANT) {
            // A missing end time becomes Long.MIN_VALUE; message counts are split into mine and
            // everyone else's.
            val endAt = (s.channel.extraData["instantEndAt"] as? Number)?.toLong() ?: Long.MIN_VALUE
            InstantChatManager.update(s.channel.cid, endAt, s.messages.count { it.user.id == me }, s.messages.count { it.user.id != me })
        }
        val peer = s.channel.members.firstOrNull { it.user.id != me }?.user
        // Group chats get no reporter, since there is no single peer to report or block.
        reporter.value = peer?.takeIf { type != ChatType.GROUP }?.let { Peer(it.id) }
        // Typing is on while any user id is in the typing set, and a deleted channel asks the box
        // to reset.
        boxState.value = BoxState(s.typingUserIds.isNotEmpty(), if (s.deleted) PageState.RESET else PageState.NONE)
        // Warnings are rebuilt on every snapshot in a fixed order: birth year, report, block,
        // rules; an empty list means none apply.
        warnings.value = buildList {
            // Needs both the channel flag and no birthYear on the current user.
            if (s.channel.extraData["birthYearCheck"] == true && s.user?.extraData?.get("birthYear") == null) add(BirthYearWarning)
            (s.channel.extraData["reportedUser"] as? String)?.let { add(UserReportWarning(it)) }
            (s.channel.extraData["blockedUser"] as? String)?.let { add(UserBlockWarning(it)) }
            if (s.channel.extraData["rulesReminder"] == true) add(RulesWarning)
        }
    }

    private fun buildItems(s: ChannelState, failedMessages: List<Message>, translated: Map<String, String>, debug: Boolean): List<ChatItem> {
        val data = chatIntentData
        val items = mutableListOf<ChatItem>()
        // Header rows come before the messages in this order: origin, banner, request.
        if (data != null && (data.isFromBubbling || data.isFromPaperPlane)) items += ChatListItem.Origin(null, data.isFromBubbling, data.isFromPaperPlane)
        (s.channel.extraData["banner"] as? String)?.let { items += ChatListItem.Banner(it) }
        requestItem(s)?.let { items += it }
        var lastDay: Int? = null
        // Failed local messages are merged and sorted by creation time so they sit where they were
        // sent; messages without createdAt sort first.
        for (message in (s.messages + failedMessages).sortedBy { it.createdAt }) {
            val created = message.createdAt ?: Date()
            // The day key is year*1000 + day of year, and since day of year is at most 366 no two
            // years share a key, e.g. day 5 of year Y gives Y*1000+5. A divider is added whenever
            // the key differs from the previous message's.
            val day = Calendar.getInstance().apply { time = created }.let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }
            if (day != lastDay) items += ChatListItem.DateDivider(created)
            lastDay = day
            // A failed message gets its failed flag and, right after it, a resend action row.
            val isFailed = message in failedMessages
            // A translation shows as the original text, a newline, then the translation; the debug
            // flag further appends a space, # and the message id.
            val shown = translated[message.id]?.let { message.copy(text = "${message.text}\n$it") } ?: message
            items += ChatItem.MessageItem(
                if (debug) shown.copy(text = "${shown.text} #${message.id}") else shown,
                message.extraData["profileHidden"] == true,
                viewTypeOf(message),
                message.user.id == me,
                isFailed,
            )
            if (isFailed) items += ChatItem.ActionItem(ChatAction(RESEND, message))
        }
        (s.channel.extraData["status"] as? Map<*, *>)?.let {
            items += ChatListItem.Status(it["title"].toString(), it["message"].toString(), it["note"]?.toString())
        }
        (s.channel.extraData["readReceiptCoins"] as? Number)?.let { items += ChatItem.ReadReceiptItem(it.toInt()) }
        return items
    }

    private fun requestItem(s: ChannelState): ChatItem.RequestItem? {
        // Only live REQUEST channels that name a requester get a request row.
        if (s.deleted || s.channel.extraData["chatType"] != ChatType.REQUEST.name) return null
        val requester = s.channel.extraData["requester"] as? String ?: return null
        val context = AppContext.app
        // Received when someone else requested; otherwise a super request when extraData super is
        // true, else a plain sent request.
        val type = when {
            requester != me -> ChatItem.RequestItem.Type.ReceivedReq
            s.channel.extraData["super"] == true -> ChatItem.RequestItem.Type.SentReqSupper
            else -> ChatItem.RequestItem.Type.SentReq
        }
        val (title, action) = when (type) {
            ChatItem.RequestItem.Type.ReceivedReq -> R.string.chat_request_received to R.string.chat_request_decline
            ChatItem.RequestItem.Type.SentReq -> R.string.chat_request_sent to R.string.chat_request_withdraw
            ChatItem.RequestItem.Type.SentReqSupper -> R.string.chat_request_super_title to R.string.chat_request_super
        }
        // The row's time is the first message's creation time, or now for an empty channel.
        return ChatItem.RequestItem(type, s.messages.firstOrNull()?.createdAt ?: Date(), context.getString(title), context.getString(action), null)
    }

    /**
     * Checks run top to bottom and the first match wins: image plus link attachments give 2, image
     * plus an unknown type gives 1, only an unknown type gives UNSUPPORTED (-1), and no
     * attachments give 0.
     */
    private fun viewTypeOf(message: Message): Int = when {
        message.extraData["system"] == true -> Int.MAX_VALUE - 1
        message.extraData["deeplink"] != null -> Int.MAX_VALUE - 10
        message.attachments.any { it.type == "award" } -> 5
        message.attachments.any { it.type == "link" || it.ogUrl != null } -> 2
        message.attachments.any { it.type == "image" || it.type == "giphy" } -> 1
        message.attachments.any { it.type == "audio" } -> 3
        message.attachments.any { it.type == "music" } -> 4
        message.attachments.any { it.type !in KNOWN } -> UNSUPPORTED
        else -> 0
    }

    fun replyingMessage(): Message? = replying.value

    fun setReplyMessage(message: Message) {
        replying.value = message
    }

    fun cancelReply() {
        replying.value = null
    }

    private fun send(message: Message) {
        // Missing id, user or time are filled in so a failed copy can be listed and later matched
        // by id.
        val local = message.copy(id = message.id.ifEmpty { UUID.randomUUID().toString() }, user = client.currentUser ?: message.user, createdAt = message.createdAt ?: Date())
        cancelReply()
        // Dropping any entry with the same id first keeps a resend from listing the message twice.
        failed.value = failed.value.filterNot { it.id == local.id }
        // Only a sendMessage call that throws marks the message as failed.
        runCatching { client.sendMessage(cid, local) }.onFailure { failed.value = failed.value + local }
    }

    fun sendTextMessage(text: String, replyTo: Message?) {
        // Blank text is ignored; otherwise surrounding whitespace is trimmed before sending.
        if (text.isBlank()) return
        send(Message(text = text.trim(), replyTo = replyTo))
    }

    fun triggerTyping() {
        runCatching { client.keystroke(cid) }
    }

    /**
     * Quick actions are sent as text replying to the current reply target, if any.
     */
    fun onInputAction(action: String) = sendTextMessage(action, replyingMessage())

    private class Upload(val file: File, val type: String, val replyTo: Message?)

    /**
     * Files of failed uploads, keyed by the failed message's id, so resendFailedMessage can upload
     * them again.
     */
    private val failedUploads = mutableMapOf<String, Upload>()

    /** Uploads the file, then sends it; a failed upload stays as a failed message that resending uploads again. */
    private fun upload(upload: Upload, id: String = UUID.randomUUID().toString()) {
        viewModelScope.launch {
            // The upload runs on the IO dispatcher, and a thrown exception becomes a Failure so
            // both outcomes reach the same when.
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    if (upload.type == "image") sender.sendImage("messaging", cid, me.orEmpty(), upload.file, NoOpUploadCallback())
                    else sender.sendFile("messaging", cid, me.orEmpty(), upload.file)
                }.getOrElse { SendResult.Failure(SendError.WithCause(it.message ?: "upload failed", it)) }
            }
            // Success sends an attachment message under the reserved id; images also set imageUrl,
            // other files only assetUrl.
            when (result) {
                is SendResult.Success -> send(
                    Message(id = id, attachments = listOf(Attachment(upload.type, imageUrl = result.value.file.takeIf { upload.type == "image" }, assetUrl = result.value.file)), replyTo = upload.replyTo)
                )
                is SendResult.Failure -> {
                    // The failed row carries the error text, the file name as attachment title,
                    // and the same id used in failedUploads.
                    failedUploads[id] = upload
                    failed.value = failed.value + Message(
                        id, cid, result.error.message, client.currentUser ?: return@launch, listOf(Attachment(upload.type, title = upload.file.name)),
                        replyTo = upload.replyTo, createdAt = Date(),
                    )
                }
            }
        }
    }

    fun sendImage(context: Context, uri: Uri, replyTo: Message?) {
        // The name is the last path segment, and a random UUID prefix keeps cache files from
        // colliding.
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "image"
        val file = File(context.cacheDir, "${UUID.randomUUID()}_$name")
        // If the stream cannot be opened or copied, nothing is uploaded.
        val copied = runCatching { context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }
        if (copied.isSuccess) upload(Upload(file, "image", replyTo))
    }

    fun sendMediaList(context: Context, list: List<MediaResource>?, replyTo: Message?) {
        // At most the first four picked items are sent, and null counts as empty.
        list.orEmpty().take(4).forEach { sendImage(context, it.uri, replyTo) }
    }

    /**
     * GIFs and music need no upload; they are sent at once as attachments pointing at existing
     * URLs.
     */
    fun sendGifImmediately(gif: Gif) = send(Message(attachments = listOf(Attachment(type = "giphy", imageUrl = gif.url, title = gif.title)), replyTo = replyingMessage()))

    /**
     * The attachment title joins track title and artist with a middle dot.
     */
    fun sendMusicImmediately(music: MusicTrack) =
        send(Message(attachments = listOf(Attachment(type = "music", assetUrl = music.preview, title = "${music.title} · ${music.artist}")), replyTo = replyingMessage()))

    /**
     * Voice recordings go through upload as audio attachments replying to the current target.
     */
    fun sendVoice(voice: File) = upload(Upload(voice, "audio", replyingMessage()))

    fun toggleOwnerDebug() {
        // Flipping the flag makes chatItems re-emit with message ids appended.
        ownerDebug.value = !ownerDebug.value
    }

    fun markRead() {
        runCatching { client.markRead(cid) }
    }

    fun toggleReaction(reaction: Reaction, alreadyReacted: Boolean) {
        if (alreadyReacted) client.deleteReaction(cid, reaction.messageId, reaction.type) else client.sendReaction(cid, reaction)
    }

    /**
     * Allowed while no snapshot exists yet; off for EXPIRED chats and deleted channels.
     */
    fun canShowMessageMenu(): Boolean = chatType.value != ChatType.EXPIRED && state.value?.deleted != true

    fun myRole(): String? = state.value?.channel?.membership?.role

    /**
     * The cid after its first colon, e.g. messaging:abc gives abc; null unless the chat is a
     * group.
     */
    fun groupId(): String? = state.value?.channel?.takeIf { chatType.value == ChatType.GROUP }?.cid?.substringAfter(':')

    /**
     * True before any snapshot arrives as well as for a deleted channel.
     */
    fun isChannelUnavailable(): Boolean = state.value?.deleted != false

    fun resendMessage(context: Context, item: ChatItem.MessageItem) = resendFailedMessage(item.message)

    fun resendFailedMessage(message: Message) {
        // Only messages still in the failed list can be resent.
        val original = failed.value.firstOrNull { it.id == message.id } ?: return
        val upload = failedUploads.remove(message.id)
        // A failed upload is retried as an upload under the same id, and its old row is removed
        // first so a new failure replaces it.
        if (upload != null) {
            failed.value = failed.value - original
            upload(upload, message.id)
            return
        }
        // Plain messages go back through send, which removes the failed entry and re-adds it if
        // the call throws again.
        send(original)
    }

    fun deleteMessage(message: Message) = client.deleteMessage(cid, message.id)

    fun translateMessage(item: ChatItem.MessageItem) {
        // Storing the English translation makes chatItems re-emit with it appended to the message.
        translations.value = translations.value + (item.message.id to client.translate(cid, item.message.id, "en"))
    }

    fun removeUser(message: Message) = client.removeMember(cid, message.user.id)

    fun banUser(message: Message) = client.banUser(cid, message.user.id)

    fun reportMessage(message: Message, onReported: () -> Unit) {
        client.flagMessage(message.id)
        // The callback is posted to the main thread after flagMessage returns, so it may touch
        // views.
        Handler(Looper.getMainLooper()).post(onReported)
    }

    fun blockUser() {
        // Blocks the one-to-one peer; does nothing in groups, where reporter is null.
        reporter.value?.let { client.blockUser(it.userId) }
    }

    fun setMuted(muted: Boolean) = client.muteChannel(cid, muted)

    fun setTranslateEnabled(enabled: Boolean) = AppPrefs.putBoolean("autoTranslate", enabled)

    suspend fun deleteChannel() = client.deleteChannel(cid)

    suspend fun deleteAndQuitGroup() {
        // Leaving is done by removing the current user from the channel's members.
        me?.let { client.removeMember(cid, it) }
    }

    /**
     * Extending and accepting a request both turn the channel into a NORMAL chat.
     */
    suspend fun extendChannel() = client.updateChannel(cid, mapOf("chatType" to ChatType.NORMAL.name))

    fun acceptChatRequestWithReply() = client.updateChannel(cid, mapOf("chatType" to ChatType.NORMAL.name))

    /**
     * Also writes a status map that buildItems shows as a Status row carrying the declined title.
     */
    fun declineChatRequest() = client.updateChannel(
        cid,
        mapOf("chatType" to ChatType.NORMAL.name, "status" to mapOf("title" to AppContext.app.getString(R.string.chat_request_declined), "message" to "", "note" to null)),
    )

    fun withdrawChatRequest() = client.deleteChannel(cid)

    fun sendSuperRequest(userId: String) = client.updateChannel(cid, mapOf("super" to true, "superTo" to userId))

    fun trackReadReceiptPrompt(item: ChatItem.ReadReceiptItem, source: String) = Analytics.logEvent("readReceiptPrompt", "coins" to item.coins, "source" to source)

    fun searchMentions(groupCid: String, text: String, start: Int) {
        val query = text.removePrefix("@").lowercase()
        // One leading @ is stripped and matching is a case-insensitive name prefix among other
        // members: @Al matches Alice and alan.
        mentions.value = state.value?.channel?.members.orEmpty().map { it.user }.filter { it.id != me && it.name.lowercase().startsWith(query) }
    }

    fun leaveInstantChat() = InstantChatManager.leave(cid)

    fun findAnotherInstantChat() = InstantChatManager.findAnother(cid)

    fun disconnectInstantChat() = InstantChatManager.disconnect(cid)

    fun isInstantFinished(): Boolean = InstantChatManager.isFinished()

    fun shufflePrompts() {
        // Three random prompts from the resource array, or fewer if the array is shorter.
        prompts.value = AppContext.app.resources.getStringArray(R.array.chat_prompts).toList().shuffled().take(3)
    }

    fun bottomPanelExperiment(): String? = state.value?.channel?.extraData?.get("bottomPanel") as? String

    /**
     * True once any of my loaded messages carries an award attachment.
     */
    fun selfAwarded(): Boolean = state.value?.messages.orEmpty().any { m -> m.user.id == me && m.attachments.any { it.type == "award" } }

    fun currentChannel(): ChannelInfo? = groupChannelInfo?.value

    companion object {
        /**
         * Action code on the resend rows that buildItems adds after failed messages.
         */
        const val RESEND = 1001
        private const val UNSUPPORTED = -1
        /**
         * Attachment types that viewTypeOf recognises; any other type makes a message UNSUPPORTED
         * unless an earlier check matched.
         */
        private val KNOWN = setOf("image", "giphy", "audio", "music", "award", "link")
    }
}
