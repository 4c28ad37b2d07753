package pdb.app.network

import unnamed.toErrorInfo

/**
 * The API's response envelope: an error status (code "0" when fine) and the data.
 */
class Result<T>(
    val error: ResultError,
    val data: T,
)

class ResultError(
    val code: String,
    val message: String?,
) {
    fun isError(): Boolean = code != "0"

    fun check(showToast: Boolean) {
        if (isError()) throw toErrorInfo(this)
    }
}
