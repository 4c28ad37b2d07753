/*
 * Wires a group chat screen to its view model and provides the group dialogs. ChatGroupPresenter
 * runs two collectors on the fragment's view lifecycle. One paints the top bar's name and cover
 * from the group channel, and the other feeds @-mention suggestions to the input panel. setup must
 * come after the view exists, and dismiss stops both collectors. ChatUserCardSheet shows one
 * member with a profile button, and ManageGroupInfoFragment lists the channel's name and its
 * unbanned members.
 */
package pdb.app.chat.groups

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.chat.ChatFragment
import pdb.app.chat.ChatViewModel
import pdb.app.common.billing.UsernameView
import pdb.app.repo.user.BasicUser
import pdb.app.wording.R
import unnamed.dp
import unnamed.withArgs

/**
 * Sets up a group chat: the top bar's name and cover from the group's channel, and the member
 * suggestions for an @-mention in the input.
 */
class ChatGroupPresenter(private val fragment: ChatFragment, private val viewModel: ChatViewModel) {
    /**
     * Holds the collectors started by the last setup so that dismiss can cancel them; it is empty
     * until setup runs.
     */
    private var jobs: List<Job> = emptyList()

    fun setup() {
        // Cancels any collectors left from an earlier setup first, so calling setup twice never
        // leaves two collectors painting the same views.
        dismiss()
        // The view lifecycle scope also cancels both jobs when the fragment's view is destroyed.
        // viewLifecycleOwner is only available while a view exists, so setup must run after view
        // creation.
        val scope = fragment.viewLifecycleOwner.lifecycleScope
        jobs = listOf(
            scope.launch {
                // If the view model exposes no group channel flow, this job ends at once and the
                // top bar is left as it is. Updates with no info or no channel are skipped.
                viewModel.groupChannelInfo?.collect { info ->
                    val channel = info?.channel ?: return@collect
                    // Views are looked up on every update, so an update that arrives while there
                    // is no view changes nothing.
                    fragment.view?.findViewById<UsernameView>(pdb.app.chat.R.id.tvChatUsername)?.setText(channel.name)
                    fragment.view?.findViewById<ImageView>(pdb.app.chat.R.id.ivChatCover)?.let { cover ->
                        cover.contentDescription = channel.name
                        // An empty image keeps whatever the cover showed before; Glide ties the
                        // load to the cover view.
                        if (channel.image.isNotEmpty()) Glide.with(cover).load(channel.image).into(cover)
                    }
                }
            },
            scope.launch {
                // Each list of users replaces the shown suggestions, and an empty list clears
                // them.
                viewModel.mentions.collect { users -> fragment.binding.chatInputPanel.showMentions(users) }
            },
        )
    }

    fun dismiss() {
        // Only cancels and keeps the list. Cancelling a job that has already finished or been
        // cancelled has no effect, so repeated calls are harmless.
        jobs.forEach { it.cancel() }
    }
}

/** A group member's card; its button opens the member's profile. */
class ChatUserCardSheet : DialogFragment() {
    /**
     * Set by show before the dialog appears; the group id goes into the arguments instead.
     */
    private var user: BasicUser? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val member = user
        return Dialog(context).apply {
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                addView(TextView(context).apply { text = member?.name; textSize = 18f })
                addView(Button(context).apply {
                    setText(R.string.view_profile)
                    setOnClickListener {
                        // The profile opens only when a member is set, but the sheet closes on
                        // every tap.
                        member?.let { Router.toUser(it.id, from = "groupCard") }
                        dismiss()
                    }
                })
            })
            // Anchors the dialog to the bottom edge of the screen.
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    companion object {
        fun show(fm: FragmentManager, groupId: String, user: BasicUser) {
            ChatUserCardSheet().apply { this.user = user; arguments = Bundle().apply { putString("groupId", groupId) } }.show(fm, "ChatUserCardSheet")
        }
    }
}

/** The group's name and members. */
class ManageGroupInfoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A missing argument becomes an empty cid.
        val cid = requireArguments().getString("groupCid").orEmpty()
        // Reads the channel state once, when the view is made, so later changes to the channel
        // don't appear. With no state, the title is empty and no members are listed.
        val channel = ChatClient.instance().channelState(cid).value?.channel
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
            addView(TextView(context).apply { text = channel?.name; textSize = 20f })
            // Banned members are left out, and each remaining member becomes one padded row under
            // the name.
            channel?.members.orEmpty().filterNot { it.banned }.forEach { member ->
                addView(TextView(context).apply { text = member.user.name; setPadding(0, 8.dp, 0, 8.dp) })
            }
        }
    }

    companion object {
        fun newInstance(groupCid: String): Fragment = ManageGroupInfoFragment().withArgs { putString("groupCid", groupCid) }
    }
}
