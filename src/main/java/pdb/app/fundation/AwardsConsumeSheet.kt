/*
 * Opens a bottom dialog that lists every award from the chat client with its name and price. show
 * puts the target and source details in the arguments, and the dialog reads only the channel id
 * back. Tapping an award calls giveAward, and its boolean result decides whether the sheet closes
 * or shows a not-enough-coins message.
 */
package pdb.app.fundation.award

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.getstream.chat.android.client.ChatClient
import pdb.app.wording.R
import unnamed.TargetType
import unnamed.dp

/** Lists the awards with their prices; giving one spends the user's coins. */
class AwardsConsumeSheet : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // requireArguments throws when the sheet has no arguments, so it has to be opened through
        // show.
        val args = requireArguments()
        // The status line is created before the rows so their click handlers can write to it. It
        // is added last, below the list.
        val status = TextView(context)
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(TextView(context).apply { setText(R.string.chat_send_award); textSize = 18f })
                ChatClient.instance().awards().forEach { award ->
                    addView(TextView(context).apply {
                        text = context.getString(R.string.award_item, award.name, award.coins)
                        setPadding(0, 10.dp, 0, 10.dp)
                        setOnClickListener {
                            // A missing channel id becomes an empty string. A false result keeps
                            // the sheet open so the user can try another award.
                            val sent = ChatClient.instance().giveAward(args.getString("cid").orEmpty(), award.id)
                            if (sent) dismiss() else status.setText(R.string.award_not_enough_coins)
                        }
                    })
                }
                addView(status)
            })
            // Bottom gravity places the dialog at the foot of the screen. The call is skipped when
            // the dialog has no window.
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        fun show(fm: FragmentManager, targetType: TargetType, targetId: String, postId: String?, groupId: String?, source: String) {
            AwardsConsumeSheet().apply {
                arguments = Bundle().apply {
                    putString("targetType", targetType.name)
                    putString("targetId", targetId)
                    putString("groupId", groupId)
                    putString("source", source)
                    // The channel is captured when show runs, not when an award is tapped.
                    putString("cid", unnamed.NotificationTracker.currentChannel)
                }
            }.show(fm, "AwardsConsumeSheet")
        }
    }
}
