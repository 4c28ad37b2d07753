// Stand-in for the Matisse media picker (not served): its request, result and contract. The
// contract starts a system picker for images; the picked Uris come back as media resources.
package github.leavesczy.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

enum class MediaType { ImageOnly, VideoOnly, ImageAndVideo }

data class Matisse(val maxSelectable: Int, val mediaType: MediaType)

data class MediaResource(val uri: Uri, val mimeType: String, val name: String)

class MatisseContract : ActivityResultContract<Matisse, List<MediaResource>?>() {
    override fun createIntent(context: Context, input: Matisse): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.maxSelectable > 1)
            .putExtra(EXTRA_MAX_SELECTABLE, input.maxSelectable)

    override fun parseResult(resultCode: Int, intent: Intent?): List<MediaResource>? {
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        val clip = intent.clipData
        val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(intent.data)
        return uris.map { MediaResource(it, "image/*", it.lastPathSegment ?: "image") }
    }

    companion object {
        const val EXTRA_MAX_SELECTABLE = "matisse.maxSelectable"
    }
}
