// Stand-in for the chat SDK's models (the SDK is not served): the members the project uses.
package io.getstream.chat.android.models

import java.util.Date

data class User(
    val id: String = "",
    val name: String = "",
    val image: String = "",
    val extraData: Map<String, Any> = emptyMap(),
)

data class Attachment(
    val type: String? = null,
    val imageUrl: String? = null,
    val assetUrl: String? = null,
    val title: String? = null,
    val ogUrl: String? = null,
    val titleLink: String? = null,
    val extraData: Map<String, Any> = emptyMap(),
)

data class Reaction(
    val messageId: String = "",
    val type: String = "",
    val score: Int = 0,
    val userId: String = "",
    val extraData: Map<String, Any> = emptyMap(),
)

data class Message(
    val id: String = "",
    val cid: String = "",
    val text: String = "",
    val user: User = User(),
    val attachments: List<Attachment> = emptyList(),
    val latestReactions: List<Reaction> = emptyList(),
    val ownReactions: List<Reaction> = emptyList(),
    val replyTo: Message? = null,
    val createdAt: Date? = null,
    val deletedAt: Date? = null,
    val extraData: Map<String, Any> = emptyMap(),
)

data class Member(
    val user: User,
    val role: String = "member",
    val banned: Boolean = false,
)

data class Channel(
    val cid: String = "",
    val name: String = "",
    val image: String = "",
    val members: List<Member> = emptyList(),
    val membership: Member? = null,
    val extraData: Map<String, Any> = emptyMap(),
)
