/*
 * Describes how to open one chat and travels between screens as a Parcelable. The Parcelable part
 * writes and reads the whole object as a single Serializable, which is why the nested TargetUser
 * and UserImage are Serializable as well.
 */
package pdb.app.im.api

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import unnamed.ChatType

/**
 * What opens one chat: the channel, its kind and where it came from, the peer, and hints shown
 * before the channel loads.
 */
data class ChatIntentData(
    val cid: String?,
    val type: ChatType?,
    val originType: ChatType? = null,
    val groupId: String? = null,
    val username: String? = null,
    val presence: String? = null,
    val jumpMessageId: String = "",
    val heartProgress: Float? = null,
    val targetUser: TargetUser? = null,
    val isFromBubbling: Boolean = false,
    val isFromPaperPlane: Boolean = false,
) : Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * The object is written in one piece, and createFromParcel reads it back with a cast.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * needs.
     */
    companion object CREATOR : Parcelable.Creator<ChatIntentData> {
        override fun createFromParcel(source: Parcel) = source.readSerializable() as ChatIntentData

        override fun newArray(size: Int) = arrayOfNulls<ChatIntentData>(size)
    }
}

data class TargetUser(
    val id: String,
    val name: String,
    val image: UserImage = UserImage(null),
) : Serializable

/**
 * picURL may be null; TargetUser uses UserImage(null) when no image is given.
 */
data class UserImage(val picURL: String?) : Serializable
