/*
 * One API error detail: a numeric code and its messages.
 */
package unnamed

data class ApiErrorDetail(
    val code: Int,
    val messages: List<String>,
)
