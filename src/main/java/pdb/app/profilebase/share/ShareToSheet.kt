/*
 * A bottom dialog that shows a link with two buttons. Share logs an event and opens the system
 * chooser with the text and the link. Copy puts the link on the clipboard and shows a toast. Both
 * close the sheet, and every value comes from the arguments written by show.
 */
package pdb.app.profilebase.share

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pdb.app.base.R
import unnamed.Analytics

/**
 * A sheet that shares a link through the system chooser or copies it.
 */
class ShareToSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing text or link becomes an empty string. The source stays nullable and is logged
        // as it is.
        val text = args.getString(ARG_TEXT).orEmpty()
        val link = args.getString(ARG_LINK).orEmpty()
        val source = args.getString(ARG_SOURCE)
        val context = requireContext()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These paddings are raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { this.text = link })
            addView(Button(context).apply {
                setText(R.string.share)
                setOnClickListener {
                    // The event is logged before the chooser opens.
                    Analytics.logEvent("shareLink", "source" to source)
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, if (text.isEmpty()) link else "$text $link")
                    startActivity(Intent.createChooser(send, getString(R.string.share)))
                    dismiss()
                }
            })
            addView(Button(context).apply {
                setText(R.string.copy_link)
                setOnClickListener {
                    // The link replaces whatever is on the clipboard.
                    context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("link", link))
                    Toast.makeText(context, R.string.link_copied, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            })
        }
        return Dialog(context).apply {
            setContentView(content)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        private const val ARG_TEXT = "text"
        private const val ARG_LINK = "link"
        private const val ARG_SOURCE = "source"

        fun show(fm: FragmentManager, text: String, link: String, source: String) {
            // The values go into the arguments so a sheet the system recreates can still read
            // them.
            ShareToSheet().apply { arguments = bundleOf(ARG_TEXT to text, ARG_LINK to link, ARG_SOURCE to source) }
                .show(fm, "ShareToSheet")
        }
    }
}
