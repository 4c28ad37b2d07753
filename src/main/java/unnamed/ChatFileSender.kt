/*
 * Uploads chat attachments in two flavours: the sendFile overloads take the audio path, while
 * sendImage and sendFileSilently take the image path. Both paths run the same three steps in
 * order. First, a synchronous signing request asks the backend for upload data. Next, S3Uploader
 * stores the file at the signed S3 endpoint. Finally, the returned form data is posted as a JSON
 * "metadata" field to a second endpoint, whose JSON reply supplies the URLs wrapped in an
 * UploadedFile. The image path turns every failure into a SendResult.Failure, whereas the audio
 * path throws on signing, upload and parse errors.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.getstream.chat.android.models.UploadedFile
import java.io.File
import java.io.FileInputStream
import kotlin.math.ceil
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.im.api.ChatImageData
import pdb.app.im.api.IMAPI
import pdb.app.network.Result
import pdb.app.network.aws.AudioS3Data
import pdb.app.network.aws.AudioSignBody
import pdb.app.network.aws.UploadSignedReqBody

class ChatFileSender : FileSender {

    /**
     * Both sendFile overloads route to sendAudio; this one passes a null callback.
     */
    override fun sendFile(channelType: String, channelId: String, userId: String, file: File): SendResult {
        return sendAudio(channelType, channelId, userId, file, null)
    }

    override fun sendFile(channelType: String, channelId: String, userId: String, file: File, callback: UploadCallback): SendResult {
        return sendAudio(channelType, channelId, userId, file, callback)
    }

    /**
     * Uses the image path with a NoOpUploadCallback, so no events reach the caller.
     */
    override fun sendFileSilently(channelType: String, channelId: String, userId: String, file: File): SendResult {
        return sendImage(channelType, channelId, userId, file, NoOpUploadCallback())
    }

    /**
     * Never throws: server errors, upload errors and any thrown exception all come back as a
     * Failure. A server error's message falls back to its error code when the message is null.
     */
    override fun sendImage(
        channelType: String,
        channelId: String,
        userId: String,
        file: File,
        callback: UploadCallback
    ): SendResult {
        try {
            // Detect the type from the file header, falling back to the file name
            val type = FileInputStream(file).use { stream ->
                var parsed: ImageHeaderParser.ImageType? = DefaultImageHeaderParser().getType(stream)
                // The parser reports UNKNOWN, not null, for an unrecognized header. Mapping
                // UNKNOWN to null lets the ?: fall back to the file name.
                if (parsed == ImageHeaderParser.ImageType.UNKNOWN) {
                    parsed = null
                }
                parsed ?: ImageTypes.fromFileName(file.name)
            }
            // Rejects the file before any network call when its type is still UNKNOWN after both
            // checks.
            if (type == ImageHeaderParser.ImageType.UNKNOWN) {
                return SendResult.Failure(SendError.Simple("Unsupported image type"))
            } else {
                val api = AppNetwork.retrofit().create(IMAPI::class.java)
                val signBody = UploadSignedReqBody(0, ImageTypes.mimeType(type))
                // A missing response body throws MissingResponseException, which the outer catch
                // turns into a Failure.
                val signRes = api.signUpload(signBody).execute().body() ?: throw MissingResponseException()
                if (signRes.error.isError()) {
                    return SendResult.Failure(
                        SendError.WithCause(
                            signRes.error.message ?: signRes.error.code,
                            toErrorInfo(signRes.error),
                        )
                    )
                }
                val s3FormData = signRes.data
                // S3Uploader reports failure by returning an exception rather than throwing one,
                // so a null return means the upload succeeded.
                val error = S3Uploader.upload(file, ImageTypes.mimeType(type), s3FormData.s3Endpoint)
                if (error == null) {
                    val endpoint = s3FormData.uploadEndpoint
                    // This second step posts the signed endpoint's form data, serialized to JSON,
                    // as a single multipart field named metadata.
                    val v2Request = Request.Builder()
                        .url(endpoint.url)
                    val bodyBuilder = MultipartBody.Builder()
                    bodyBuilder.setType(MultipartBody.FORM)
                    val metadata = endpoint.formData.toJsonString()
                    bodyBuilder.addFormDataPart("metadata", metadata)
                    val body = bodyBuilder.build()
                    val requestBuilder = v2Request.post(body)
                        .header("NO_AUTH", "true")
                    val nonOAuthClient = AppNetwork.okHttpClient()

                    val responseBody = FirebasePerfOkHttpClient
                        .execute(nonOAuthClient.newCall(requestBuilder.build()))
                        .body
                    // The body is read once into a string so that it can be both logged and
                    // parsed.
                    val bodyData = responseBody?.string()
                    AppLogger.log { "endPointCall Response: $bodyData" }
                    val result: Result<ChatImageData> =
                        JsonProvider.instance().fromJson(bodyData, ChatImageResultType().type)
                    if (result.error.isError()) {
                        return SendResult.Failure(
                            SendError.WithCause(
                                result.error.message ?: result.error.code,
                                toErrorInfo(result.error),
                            )
                        )
                    } else {
                        // The small size serves as the thumbnail when present. When small is null,
                        // the thumbnail is null and previewUrl falls back to the origin URL.
                        val data = result.data
                        return SendResult.Success(
                            UploadedFile(
                                data.imageExtend.origin.url,
                                data.imageExtend.sizes.small?.url,
                                mapOf("previewUrl" to (data.imageExtend.sizes.small?.url ?: data.imageExtend.origin.url))
                            )
                        )
                    }
                } else {
                    // The exception returned by S3Uploader becomes the cause, with an empty
                    // message if it has none.
                    return SendResult.Failure(
                        SendError.WithCause(
                            error.message ?: "",
                            error
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Logged under the PDB_IM tag, then reported as a generic send image error with the
            // original throwable attached.
            logError(e, "PDB_IM")
            return SendResult.Failure(SendError.WithCause("send image error", e))
        }
    }

    /**
     * Accepts only files whose extension maps to a MIME type containing "audio". Any other file,
     * including one with an unknown extension, returns a Failure. Unlike sendImage, sign, upload
     * and parse errors propagate as exceptions, so callers must catch them.
     */
    fun sendAudio(channelType: String, channelId: String, userId: String,
                  file: File, callback: UploadCallback?): SendResult {
        // The type comes from the path's extension alone; the file content is never inspected.
        val fileType = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType)
        if (mime != null && mime.contains("audio")) {
            val metaDataRetriever = MediaMetadataRetriever()
            // Throws if the file has no duration metadata. Milliseconds are integer-divided by 100
            // into tenths of a second. The retriever is released either way.
            val duration = try {
                metaDataRetriever.setDataSource(file.absolutePath)
                metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() / 100
            } finally {
                metaDataRetriever.release()
            }
            // Tenths of a second become whole seconds, rounded up. For example, 12,345 ms gives
            // 123 tenths, and ceil(12.3) gives 13 seconds.
            val audioDuration = ceil(duration / 10.0f)
            val api = AppNetwork.retrofit()
            val call = api.create(AudioSignService::class.java).sign(AudioSignBody(mime, audioDuration.toInt()))
            // A missing signing response body aborts with a RuntimeException.
            val signRes = call.execute().body() ?: throw RuntimeException("Get upload sign error.")
            signRes.error.check(false)
            val s3FormData = signRes.data

            val error = S3Uploader.upload(file, mime, s3FormData.s3Endpoint)
            // The S3 failure is rethrown unchanged to the caller.
            if (error != null) {
                throw error
            }

            // Same metadata post as in sendImage, but the reply is parsed into an audio result.
            val endpoint = s3FormData.uploadEndpoint
            val v2Request = Request.Builder()
                .url(endpoint.url)
            val bodyBuilder = MultipartBody.Builder()
            bodyBuilder.setType(MultipartBody.FORM)
            val metadata = endpoint.formData.toJsonString()
            bodyBuilder.addFormDataPart("metadata", metadata)
            val body = bodyBuilder.build()
            val requestBuilder = v2Request.post(body)
                .header("NO_AUTH", "true")
            val nonOAuthClient = AppNetwork.okHttpClient()
            val responseBody = FirebasePerfOkHttpClient
                .execute(nonOAuthClient.newCall(requestBuilder.build()))
                .body
            val bodyData = responseBody?.string()
            AppLogger.log { "endPointCall Response: $bodyData" }
            val result: Result<AudioS3Data> = JsonProvider.instance().fromJson(bodyData, AudioResultType().type)
            result.error.check(false)
            // deleteOnExit only schedules deletion at JVM exit. runCatching stops any failure
            // there from undoing a finished upload.
            runCatching {
                file.deleteOnExit()
            }
            return SendResult.Success(UploadedFile(result.data.audioExtend.url))
        }

        // Reached for any file whose MIME type is null or does not contain "audio".
        return SendResult.Failure(SendError.Simple("unsupported send file now"))
    }
}
