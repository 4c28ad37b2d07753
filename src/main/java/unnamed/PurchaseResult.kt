/*
 * A purchase outcome: a status code with an optional list of purchases, plus a callback that
 * receives a status and a non-null list.
 */
package unnamed

class PurchaseResult(
    val status: Int,
    val purchases: List<String>?,
)

fun interface ResultCallback {
    fun onResult(status: Int, purchases: List<String>)
}
