package unnamed

/**
 * Maps any item to null. A Void? return type allows nothing else.
 */
object NullItemMapper : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
