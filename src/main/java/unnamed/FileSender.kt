/*
 * Contracts for sending a file to a chat channel. Every send method takes the channel type and id,
 * a user id and a file, and returns a SendResult holding either the uploaded file or a SendError.
 * The overloads with an UploadCallback also report progress, errors and success through it. Every
 * SendError has a message, and WithCause also carries the Throwable behind it.
 */
package unnamed

import io.getstream.chat.android.models.UploadedFile
import java.io.File

interface FileSender {
    fun sendFile(channelType: String, channelId: String, userId: String, file: File): SendResult

    fun sendFile(channelType: String, channelId: String, userId: String, file: File, callback: UploadCallback): SendResult

    fun sendFileSilently(channelType: String, channelId: String, userId: String, file: File): SendResult

    fun sendImage(channelType: String, channelId: String, userId: String, file: File, callback: UploadCallback): SendResult
}

sealed class SendResult {
    class Success(val value: UploadedFile) : SendResult()

    class Failure(val error: SendError) : SendResult()
}

sealed class SendError {
    abstract val message: String

    class Simple(override val message: String) : SendError()

    class WithCause(override val message: String, val cause: Throwable) : SendError()
}

interface UploadCallback {
    fun onProgress(bytesUploaded: Long, totalBytes: Long)

    fun onError(error: SendError)

    fun onSuccess(data: String?)
}
