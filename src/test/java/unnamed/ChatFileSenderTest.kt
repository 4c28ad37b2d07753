/*
 * Exercises the chat file sender against a local API server: PNG, JPEG and GIF image uploads,
 * refusal of unknown or unsupported types, failure when the server is down, and audio uploads with
 * a duration. Each send returns a SendResult that the tests unwrap as Success or Failure. The
 * server's recorded requests are read in order, with the later requests of each upload drained so
 * the next read starts at the next upload's first request.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import pdb.app.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class ChatFileSenderTest {
    /**
     * A fresh temp folder per test holds the files to send and is deleted afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val server = ApiServer()
    private val sender = ChatFileSender()

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun image(name: String, format: String): File = folder.newFile(name).also {
        ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, it)
    }

    private fun fetch(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    /**
     * Throws ClassCastException if the send succeeded, which fails the test.
     */
    private fun failure(result: SendResult): String = (result as SendResult.Failure).error.message

    @Test
    fun sendsPngAndJpegAndServesTheSameBytesBack() {
        for ((file, mime) in listOf(image("a.png", "png") to "image/png", image("b.jpg", "jpg") to "image/jpeg")) {
            val uploaded = (sender.sendImage("messaging", "c1", "me", file, NoOpUploadCallback()) as SendResult.Success).value
            // The first request of an upload carries the detected MIME type.
            assertTrue(server.takeRequest().body.readUtf8().contains("\"mimeType\":\"$mime\""))
            assertArrayEquals(file.readBytes(), fetch(uploaded.file))
            // The thumbnail URL is also stored as the previewUrl extra and points at the small
            // size.
            assertEquals(uploaded.thumbUrl, uploaded.extraData["previewUrl"])
            assertTrue(uploaded.thumbUrl!!.endsWith("size=small"))
            // Each image send makes four requests; the three after the first are discarded.
            repeat(3) { server.takeRequest() }
        }
    }

    @Test
    fun typeComesFromTheHeaderThenTheName() {
        val text = folder.newFile("x.txt").apply { writeText("not an image") }
        // Content with no recognised header and a .txt name is refused.
        assertEquals("Unsupported image type", failure(sender.sendImage("messaging", "c1", "me", text, NoOpUploadCallback())))
        val gif = folder.newFile("x.gif").apply { writeText("no header here") }
        // A file with no image header but a .gif name is sent as image/gif, so the name decides
        // when the bytes do not.
        assertTrue(sender.sendImage("messaging", "c1", "me", gif, NoOpUploadCallback()) is SendResult.Success)
        assertTrue(server.takeRequest().body.readUtf8().contains("image/gif"))
    }

    @Test
    fun signRefusalAndServerDownAreFailures() {
        val webp = folder.newFile("x.webp").apply { writeText("RIFF????WEBPVP8 ") }
        // This header is detected as image/webp, yet the send is refused with the content-type
        // message rather than the unknown-image one.
        assertEquals("Unsupported content type image/webp", failure(sender.sendImage("messaging", "c1", "me", webp, NoOpUploadCallback())))
        server.stop()
        // With the server stopped the send returns a failure with a generic message instead of
        // throwing.
        assertEquals("send image error", failure(sender.sendImage("messaging", "c1", "me", image("c.png", "png"), NoOpUploadCallback())))
    }

    @Test
    fun sendsAudioWithItsDurationRoundedUpAndRoutesTheOtherPaths() {
        // The duration in milliseconds is rounded up to whole seconds: 12345 ms gives 13, while
        // exactly 12000 ms stays 12.
        for ((ms, seconds) in listOf("12345" to 13, "12000" to 12)) {
            val audio = folder.newFile("v$ms.mp3").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            ShadowMediaMetadataRetriever.addMetadata(audio.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, ms)
            val uploaded = (sender.sendFile("messaging", "c1", "me", audio) as SendResult.Success).value
            assertTrue(server.takeRequest().body.readUtf8().contains("\"duration\":$seconds"))
            assertArrayEquals(audio.readBytes(), fetch(uploaded.file))
            repeat(3) { server.takeRequest() }
        }
        // The silent send accepts an image, while sendFile refuses a text file with a fixed
        // message.
        assertTrue(sender.sendFileSilently("messaging", "c1", "me", image("d.png", "png")) is SendResult.Success)
        assertEquals("unsupported send file now", failure(sender.sendFile("messaging", "c1", "me", folder.newFile("n.txt"))))
    }
}
