/*
 * Opens a full-screen image preview. start packs the image URLs and display options into an
 * intent, and the activity loads the first URL into one fit-centred image.
 */
package pdb.app.common.images

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import pdb.app.base.ui.BaseActivity
import unnamed.PreviewMode
import unnamed.PreviewOptions

/** Shows images full screen. */
class ImagesPreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        setContentView(image)
        // Nothing is loaded when the list is missing or empty; otherwise only the first URL is
        // shown.
        intent.getStringArrayListExtra(EXTRA_IMAGES)?.firstOrNull()?.let { Glide.with(this).load(it).into(image) }
    }

    companion object {
        const val EXTRA_IMAGES = "images"

        fun start(context: Context, title: String?, images: List<String>, options: PreviewOptions, mode: PreviewMode) {
            context.startActivity(
                Intent(context, ImagesPreviewActivity::class.java)
                    .putExtra(Intent.EXTRA_TITLE, title)
                    .putStringArrayListExtra(EXTRA_IMAGES, ArrayList(images))
                    .putExtra("mode", mode.name)
                    .putExtra("indicator", options.showIndicator)
            )
        }
    }
}
