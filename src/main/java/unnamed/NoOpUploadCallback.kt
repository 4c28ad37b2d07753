/*
 * Upload callback that ignores progress, errors and success alike.
 */
package unnamed

class NoOpUploadCallback : UploadCallback {
    override fun onProgress(bytesUploaded: Long, totalBytes: Long) {
    }

    override fun onError(error: SendError) {
    }

    override fun onSuccess(data: String?) {
    }
}
