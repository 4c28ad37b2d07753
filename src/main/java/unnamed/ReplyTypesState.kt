/*
 * Holds the offered reply types and the selected one, which may be none.
 */
package unnamed

data class IRLReplyTypesState(
    val selectedType: ReplyType? = null,
    val types: List<ReplyType> = emptyList(),
)
