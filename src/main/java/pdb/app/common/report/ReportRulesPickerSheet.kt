/*
 * Lets the user report a target by picking a reason. show stores the target in the arguments, and
 * the dialog lists the reasons from a string array as tappable rows. A tap flags the target id on
 * the chat server with that reason's text, shows a toast and closes the sheet.
 */
package pdb.app.common.report

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.getstream.chat.android.client.ChatClient
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showMessage
import pdb.app.wording.R
import unnamed.TargetType
import unnamed.dp

/** Picks a report reason for a target; the chosen reason is reported to the chat server. */
class ReportRulesPickerSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A missing id becomes an empty string.
        val targetId = requireArguments().getString("targetId").orEmpty()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            addView(TextView(context).apply { setText(R.string.report_pick_reason); textSize = 18f })
            resources.getStringArray(R.array.report_reasons).forEach { reason ->
                addView(TextView(context).apply {
                    text = reason
                    setPadding(0, 12.dp, 0, 12.dp)
                    setOnClickListener {
                        // The reason is sent as its displayed text.
                        ChatClient.instance().flagUser(targetId, reason)
                        AppToast.showMessage(R.string.message_reported)
                        dismiss()
                    }
                })
            }
        }
        return Dialog(context).apply {
            setContentView(content)
            // The sheet is shown at the bottom of the screen.
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        fun show(fm: FragmentManager, targetType: TargetType, targetId: String) {
            ReportRulesPickerSheet().apply {
                arguments = Bundle().apply {
                    putString("targetType", targetType.name)
                    putString("targetId", targetId)
                }
            }.show(fm, "ReportRulesPickerSheet")
        }
    }
}
