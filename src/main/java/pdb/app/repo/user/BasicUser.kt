/*
 * A user's id, name, image, optional frame and badge, and profile type.
 */
package pdb.app.repo.user

data class BasicUser(
    val id: String,
    val name: String,
    val image: String,
    val avatarFrame: String?,
    val profileType: Int,
    val badge: String? = null,
)
