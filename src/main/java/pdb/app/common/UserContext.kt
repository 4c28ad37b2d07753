package pdb.app.common

/**
 * The signed-in user. Sign-in is not part of this app: the start sets the user id.
 */
object UserContext {
    var userId: String? = null

    fun isCurrentUser(userId: String?): Boolean = userId != null && userId == this.userId

    fun isMe(userId: String?): Boolean = isCurrentUser(userId)
}

fun isSelf(userId: String): Boolean = UserContext.isCurrentUser(userId)
