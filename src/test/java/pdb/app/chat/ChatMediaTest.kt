/*
 * Drives the chat screen end to end against a local API server to check how media reaches a
 * channel: photos from the picker, images pasted into the input, the GIF and music search sheets,
 * recorded voice, and the add-more sheet. Each test opens the screen on a channel seeded with
 * three messages and triggers the UI. It then waits for the client's channel state to grow and
 * downloads the stored attachment to compare its bytes or size with what was given. The server is
 * started before and stopped after every test, so uploads and fetches never span two tests.
 */
package pdb.app.chat

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import pdb.app.chat.ChatTestSupport.allViews
import pdb.app.chat.ChatTestSupport.client
import pdb.app.chat.ChatTestSupport.fragment
import pdb.app.chat.ChatTestSupport.idle
import pdb.app.chat.ChatTestSupport.open
import pdb.app.chat.ChatTestSupport.waitUntil
import pdb.app.im.api.ChatIntentData
import pdb.app.texts
import pdb.app.server.ApiServer
import unnamed.ChatType

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatMediaTest {
    private val server = ApiServer()
    private val cid = "messaging:media"

    @Before
    fun start() {
        server.start()
        ChatTestSupport.seed(cid)
    }

    @After
    fun stop() = server.stop()

    /**
     * Reads the client's cached channel state, so it only changes after the client has processed a
     * send; a missing state throws.
     */
    private fun messages() = client.channelState(cid).value!!.messages

    /**
     * Blocking download of the stored bytes, used to prove an upload kept the exact content.
     */
    private fun fetch(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    /**
     * Only the width varies, so files of different widths have different bytes and a fetched
     * upload can be matched to its source; the file sits in the activity cache dir where the app
     * can read it.
     */
    private fun png(activity: Activity, name: String, width: Int) = File(activity.cacheDir, name).also {
        ImageIO.write(BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /**
     * Must run after the click that launched the picker, since it answers the next activity
     * started for result; with no uris the result carries no clip data, as for a cancelled pick.
     */
    private fun answerPicker(activity: Activity, resultCode: Int, vararg uris: Uri) {
        val started = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().apply {
            // The first uri seeds the ClipData and the rest are added as further items.
            if (uris.isNotEmpty()) clipData = ClipData(ClipDescription("picked", arrayOf("image/*")), ClipData.Item(uris.first())).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
    }

    /**
     * A sheet may be shown by the activity or by the chat fragment's child manager, so both are
     * searched; the result is every view in the dialog window, flattened depth first.
     */
    private fun Activity.sheetViews(tag: String) = ((this as ChatActivity).let { a ->
        (a.supportFragmentManager.findFragmentByTag(tag) ?: a.fragment().childFragmentManager.findFragmentByTag(tag)) as DialogFragment
    }).requireDialog().window!!.decorView.allViews()

    @Test
    fun picturesPastedImagesAndCancelledPicks() {
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        val panel = activity.fragment().binding.chatInputPanel
        val a = png(activity, "a.png", 5)
        val b = png(activity, "b.png", 7)
        panel.binding.photo.performClick()
        answerPicker(activity, Activity.RESULT_OK, Uri.fromFile(a), Uri.fromFile(b))
        // Three seeded messages plus one per picked image gives 5.
        waitUntil { messages().size == 5 }
        // Upload order is not asserted, so each of the last two attachments is matched by content
        // against either source.
        val sent = messages().takeLast(2).map { fetch(it.attachments.single().imageUrl!!) }
        assertTrue(sent.any { it.contentEquals(a.readBytes()) } && sent.any { it.contentEquals(b.readBytes()) })

        panel.binding.photo.performClick()
        answerPicker(activity, Activity.RESULT_CANCELED)
        idle()
        // A cancelled pick sends nothing, so the count stays at 5.
        assertEquals(5, messages().size)

        val pasted = png(activity, "c.png", 3)
        val clip = ClipData(ClipDescription("pasted", arrayOf("image/png")), ClipData.Item(Uri.fromFile(pasted)))
        // The paste goes through the input's receive-content path with a clipboard source.
        ViewCompat.performReceiveContent(panel.binding.etChatInput, ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD).build())
        waitUntil { messages().size == 6 }
        assertArrayEquals(pasted.readBytes(), fetch(messages().last().attachments.single().imageUrl!!))

        val text = File(activity.cacheDir, "notes.txt").apply { writeText("not an image") }
        panel.binding.photo.performClick()
        answerPicker(activity, Activity.RESULT_OK, Uri.fromFile(text))
        // A non-image pick shows a failed-send row in the list while the channel state stays at 6,
        // so the failed send is not stored in the channel.
        waitUntil { "Not sent. Tap to resend" in activity.fragment().binding.messagesCompose.texts() }
        assertEquals(6, messages().size)
    }

    @Test
    fun gifsMusicVoiceAndTheAddMoreSheet() {
        val activity = open(ChatIntentData(cid, ChatType.NORMAL))
        val panel = activity.fragment().binding.chatInputPanel
        panel.binding.gif.performClick()
        idle()
        activity.sheetViews("GiphyPickerSheet").filterIsInstance<EditText>().single().setText("cat")
        // Waiting for the old result to vanish as well as the new one to appear makes sure the
        // list shows the "cat" search and not an earlier one.
        waitUntil { activity.sheetViews("GiphyPickerSheet").filterIsInstance<TextView>().let { views -> views.any { it.text == "cat wave" } && views.none { it.text == "party" } } }
        // Editable and empty TextViews are dropped so only result titles remain, in on-screen
        // order.
        val gifs = activity.sheetViews("GiphyPickerSheet").filter { it is TextView && it !is EditText && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }
        assertEquals(listOf("happy cat", "cat wave"), gifs)
        activity.sheetViews("GiphyPickerSheet").first { it is TextView && it.text == "happy cat" }.performClick()
        idle()
        assertEquals("giphy", messages().last().attachments.single().type)
        // The GIF name is URL-encoded in the link, its space becoming %20.
        assertTrue(messages().last().attachments.single().imageUrl!!.endsWith("/gifs/happy%20cat.gif"))
        assertEquals(64, ImageIO.read(fetch(messages().last().attachments.single().imageUrl!!).inputStream()).width)

        panel.findViewById<View>(R.id.input_add_music).performClick()
        idle()
        activity.sheetViews("DeezerMusicPicker").filterIsInstance<EditText>().single().setText("night")
        waitUntil { activity.sheetViews("DeezerMusicPicker").any { it is TextView && it.text == "Night Drive · The Roads" } }
        activity.sheetViews("DeezerMusicPicker").first { it is TextView && it.text == "Night Drive · The Roads" }.performClick()
        idle()
        assertEquals("music", messages().last().attachments.single().type)

        panel.binding.more.performClick()
        idle()
        activity.sheetViews("BottomAction").first { it.id == R.id.input_add_voice }.performClick()
        idle()
        activity.sheetViews("RecoderSheet").first { it is TextView && it.text == "Record" }.performClick()
        // Tapping Record creates exactly one voice_ file in the cache dir; single fails if there
        // is none or more than one.
        val voice = activity.cacheDir.listFiles()!!.single { it.name.startsWith("voice_") }
        // The recording is overwritten with known bytes so the upload can be compared byte for
        // byte.
        voice.writeBytes(ByteArray(256) { (it * 7).toByte() })
        // The duration read for this path comes from the shadow retriever, so it is registered
        // before Finish is tapped.
        ShadowMediaMetadataRetriever.addMetadata(voice.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "3200")
        activity.sheetViews("RecoderSheet").first { it is TextView && it.text == "Finish" }.performClick()
        // The audio upload completes off the main thread, hence waiting rather than idling.
        waitUntil { messages().last().attachments.firstOrNull()?.type == "audio" }
        assertArrayEquals(voice.readBytes(), fetch(messages().last().attachments.single().assetUrl!!))

        panel.binding.more.performClick()
        idle()
        activity.sheetViews("BottomAction").first { it.id == R.id.input_add_charactor }.performClick()
        idle()
        // The character entry leaves the chat by starting an activity on the profile selector deep
        // link.
        assertEquals("pdb://profile/selector", shadowOf(activity).nextStartedActivity.data.toString())
    }
}
