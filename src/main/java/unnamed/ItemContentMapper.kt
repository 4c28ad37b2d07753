/*
 * Turns a list and a per-item function into an index lookup; null items are passed through
 * unchanged.
 */
package unnamed

class ItemContentMapper<T>(
    private val contentType: (T?) -> Any?,
    private val items: List<T?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
