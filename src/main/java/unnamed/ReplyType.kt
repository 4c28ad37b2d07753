/*
 * A reply kind, identified by its id and shown by its title.
 */
package unnamed

data class ReplyType(
    val id: String,
    val title: String,
)
