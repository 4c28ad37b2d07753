/*
 * Networking helpers: one shared Gson and one OkHttpClient, a Retrofit builder that reads the
 * current base URL, a service that signs audio uploads, a multipart post to a pre-signed S3 form,
 * image-type to MIME mapping, and logging. S3Uploader runs its request synchronously on the
 * calling thread, so it has to be called off the main thread.
 */
package unnamed

import android.util.Log
import com.bumptech.glide.load.ImageHeaderParser
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import pdb.app.network.ResultError
import pdb.app.network.aws.AudioSignBody
import pdb.app.network.aws.Endpoint
import pdb.app.network.aws.S3FormData
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

object JsonProvider {
    private val gson = Gson()

    fun instance(): Gson = gson
}

fun Any.toJsonString(): String = JsonProvider.instance().toJson(this)

/**
 * The app's HTTP clients. The API's base URL is a setting: the system property "pdb.api.baseUrl",
 * or a value the start sets.
 */
object AppNetwork {
    // The system property is read once, when the object first loads; assign this before the first
    // retrofit call that should use the new value.
    var baseUrl: String = System.getProperty("pdb.api.baseUrl", "http://localhost/")

    private val client = OkHttpClient()

    fun okHttpClient(): OkHttpClient = client

    // Each call builds a new Retrofit from the baseUrl at that moment, sharing the one client and
    // Gson.
    fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(JsonProvider.instance()))
        .build()
}

interface AudioSignService {
    @POST("aws/audio/sign")
    fun sign(@Body body: AudioSignBody): Call<pdb.app.network.Result<S3FormData>>
}

class MissingResponseException : IOException("missing response body")

/**
 * Wraps the API error's code and message in an IOException.
 */
fun toErrorInfo(error: ResultError): Throwable = IOException("API error ${error.code}: ${error.message}")

/**
 * Posts a file to a pre-signed S3 form: the signed fields, its content type, then the file.
 * Gives null when the upload is stored, the error otherwise.
 */
object S3Uploader {
    fun upload(file: File, mimeType: String, endpoint: Endpoint): Throwable? = try {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The signed fields are added first, in the order the form data gives them.
        endpoint.formData.forEach { (name, value) -> body.addFormDataPart(name, value) }
        body.addFormDataPart("Content-Type", mimeType)
        // The file part goes last, since S3 ignores form fields that come after the file.
        body.addFormDataPart("file", file.name, file.asRequestBody(mimeType.toMediaType()))
        val request = Request.Builder().url(endpoint.url).post(body.build()).build()
        // execute blocks until the response arrives, and use closes it. Any non-2xx status, such
        // as 403, becomes an IOException naming that code.
        AppNetwork.okHttpClient().newCall(request).execute().use { response ->
            if (response.isSuccessful) null else IOException("S3 upload failed: HTTP ${response.code}")
        }
    } catch (e: IOException) {
        // Only IOExceptions are caught and returned; other exceptions, such as one from a mimeType
        // that cannot be parsed, still propagate.
        e
    }
}

object ImageTypes {
    /**
     * Reads the extension after the last dot, ignoring case, so "a.JPG" gives JPEG. A name with no
     * dot or an unlisted extension gives UNKNOWN.
     */
    fun fromFileName(name: String): ImageHeaderParser.ImageType = when (name.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> ImageHeaderParser.ImageType.JPEG
        "png" -> ImageHeaderParser.ImageType.PNG
        "gif" -> ImageHeaderParser.ImageType.GIF
        "webp" -> ImageHeaderParser.ImageType.WEBP
        else -> ImageHeaderParser.ImageType.UNKNOWN
    }

    /**
     * PNG_A shares image/png, and RAW and UNKNOWN get the generic octet-stream; any type not
     * listed, WEBP included, falls to image/webp.
     */
    fun mimeType(type: ImageHeaderParser.ImageType): String = when (type) {
        ImageHeaderParser.ImageType.JPEG -> "image/jpeg"
        ImageHeaderParser.ImageType.PNG, ImageHeaderParser.ImageType.PNG_A -> "image/png"
        ImageHeaderParser.ImageType.GIF -> "image/gif"
        ImageHeaderParser.ImageType.AVIF, ImageHeaderParser.ImageType.ANIMATED_AVIF -> "image/avif"
        ImageHeaderParser.ImageType.RAW, ImageHeaderParser.ImageType.UNKNOWN -> "application/octet-stream"
        else -> "image/webp"
    }
}

object AppLogger {
    fun log(message: () -> String) {
        // The message lambda runs on every call, whatever the log level.
        Log.d("AppLogger", message())
    }
}

fun logError(throwable: Throwable, tag: String) {
    Log.e(tag, throwable.message, throwable)
}
