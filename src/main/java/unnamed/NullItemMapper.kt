/*
 * Function object that maps any item, null included, to null.
 */
package unnamed

object NullItemMapper : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
