// Stand-in for the app's HTTP API server (not available here), on okhttp3's MockWebServer at a
// loopback port. It signs uploads, stores the files posted to its S3 form, registers them and
// serves the stored bytes back; it also searches its small GIF and music catalogues and serves
// each listed GIF as a plain placeholder image.
package pdb.app.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.UUID
import javax.imageio.ImageIO
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import unnamed.AppNetwork

class ApiServer : Dispatcher() {
    private class Stored(val mimeType: String, val bytes: ByteArray)

    private val gson = Gson()
    private val server = MockWebServer()
    private val files: MutableMap<String, Stored> = java.util.concurrent.ConcurrentHashMap()
    private val refused = setOf("image/avif", "image/webp")
    private val gifs = listOf("happy cat", "dancing dog", "cat wave", "thumbs up", "party")
    private val tracks = mapOf("Blue Morning" to "Lena", "Night Drive" to "The Roads", "Morning Cat" to "Lena")

    fun takeRequest(): RecordedRequest = server.takeRequest()

    fun start(): ApiServer {
        server.dispatcher = this
        server.start(InetAddress.getLoopbackAddress(), 0)
        AppNetwork.baseUrl = url("/")
        return this
    }

    fun stop() = server.shutdown()

    fun url(path: String): String = server.url(path).toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: ""
        return when {
            path == "/im/upload/sign" -> sign(request, "image/", "/im/upload/register")
            path == "/aws/audio/sign" -> sign(request, "audio/", "/aws/audio/register")
            path == "/s3/upload" -> store(request)
            path == "/im/upload/register" -> register(request) { key ->
                mapOf("imageExtend" to mapOf("origin" to mapOf("url" to url("/files/$key")), "sizes" to mapOf("small" to mapOf("url" to url("/files/$key?size=small")))))
            }
            path == "/aws/audio/register" -> register(request) { key -> mapOf("audioExtend" to mapOf("url" to url("/files/$key"))) }
            path == "/gifs/search" -> search(request, gifs) { mapOf("id" to it, "title" to it, "url" to url("/gifs/$it.gif")) }
            path == "/music/search" -> search(request, tracks.keys) { mapOf("id" to it, "title" to it, "artist" to tracks[it], "preview" to url("/music/$it.mp3")) }
            path.startsWith("/gifs/") && request.requestUrl!!.pathSegments.last().removeSuffix(".gif") in gifs ->
                MockResponse().setHeader("Content-Type", "image/gif").setBody(Buffer().write(placeholder(path)))
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                ?.let { MockResponse().setHeader("Content-Type", it.mimeType).setBody(Buffer().write(it.bytes)) }
                ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** A catalogue GIF's plain placeholder: one solid square in a colour of its own. */
    private fun placeholder(name: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(name.hashCode() or 0x404040); fillRect(0, 0, 64, 64) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "gif", it) }.toByteArray()
    }

    /** The catalogue entries whose name holds the query q, as a JSON list. */
    private fun search(request: RecordedRequest, names: Collection<String>, entry: (String) -> Map<String, Any?>): MockResponse {
        val query = request.requestUrl?.queryParameter("q").orEmpty().lowercase()
        return MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(names.filter { query in it.lowercase() }.map(entry)))
    }

    private fun json(data: Any?, code: String = "0", message: String? = null): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json")
            .setBody(gson.toJson(mapOf("error" to mapOf("code" to code, "message" to message), "data" to data)))

    private fun sign(request: RecordedRequest, accepted: String, registerPath: String): MockResponse {
        val mimeType = gson.fromJson(request.body.peek().readUtf8(), JsonObject::class.java).get("mimeType").asString
        if (!mimeType.startsWith(accepted) || mimeType in refused) return json(null, "415", "Unsupported content type $mimeType")
        val key = UUID.randomUUID().toString()
        return json(
            mapOf(
                "s3Endpoint" to mapOf("url" to url("/s3/upload"), "formData" to mapOf("key" to key)),
                "uploadEndpoint" to mapOf("url" to url(registerPath), "formData" to mapOf("key" to key, "mimeType" to mimeType)),
            )
        )
    }

    private fun parts(request: RecordedRequest): Map<String, Pair<String?, ByteArray>> {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val result = mutableMapOf<String, Pair<String?, ByteArray>>()
        MultipartReader(request.body.peek(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = part.headers["Content-Disposition"]!!.substringAfter("name=\"").substringBefore('"')
                result[name] = part.headers["Content-Type"] to part.body.readByteArray()
            }
        }
        return result
    }

    private fun store(request: RecordedRequest): MockResponse {
        val parts = parts(request)
        val key = parts["key"]?.second?.decodeToString()
        val file = parts["file"] ?: return MockResponse().setResponseCode(400)
        if (key == null) return MockResponse().setResponseCode(403)
        files[key] = Stored(parts["Content-Type"]?.second?.decodeToString() ?: file.first ?: "application/octet-stream", file.second)
        return MockResponse().setResponseCode(204)
    }

    private fun register(request: RecordedRequest, data: (String) -> Any): MockResponse {
        val metadata = parts(request)["metadata"]?.second?.decodeToString() ?: return json(null, "400", "metadata missing")
        val key = gson.fromJson(metadata, JsonObject::class.java).get("key").asString
        if (key !in files) return json(null, "404", "nothing uploaded under $key")
        return json(data(key))
    }
}
