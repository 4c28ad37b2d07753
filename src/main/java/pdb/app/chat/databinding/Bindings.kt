/*
 * Hand-written view holders that pair each chat layout with its child views by id.
 * FragmentChatBinding.bind wraps an already inflated screen whose root has to be a
 * ConstraintLayout, while the request, extend and birth-year holders inflate their own layouts and
 * then look up the children. Every constructor parameter is non-null, so a layout lacking one of
 * the ids fails with an exception while the holder is being built.
 */
package pdb.app.chat.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.base.wigets.AppTopBar
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.R
import pdb.app.chat.widgets.ChatEditText
import pdb.app.chat.widgets.ChatInputPanel

class FragmentChatBinding(
    val root: ConstraintLayout,
    val appTopBar: AppTopBar,
    val stateView: StateLayout,
    val topContainer: LinearLayout,
    val unreadScrollView: TextView,
    val messagesCompose: ComposeView,
    val inputContainer: LinearLayout,
    val chatInputPanel: ChatInputPanel,
    val inputBottomCompose: ComposeView,
) {
    companion object {
        /**
         * The cast fails unless the given view is the screen's ConstraintLayout root.
         */
        fun bind(view: View) = FragmentChatBinding(
            view as ConstraintLayout, view.findViewById(R.id.appTopBar), view.findViewById(R.id.stateView),
            view.findViewById(R.id.topContainer), view.findViewById(R.id.unreadScrollView), view.findViewById(R.id.messagesCompose),
            view.findViewById(R.id.inputContainer), view.findViewById(R.id.chatInputPanel), view.findViewById(R.id.inputBottomCompose),
        )
    }
}

/**
 * Unlike the other holders it has no bind or inflate helper, so callers pass each view in
 * directly.
 */
class ViewChatInputPanelBinding(
    val root: ChatInputPanel,
    val etChatInput: ChatEditText,
    val btnSend: TextView,
    val more: ImageButton,
    val photo: ImageButton,
    val gif: ImageButton,
)

class ViewChatAcceptRequestBinding(val root: View, val btnAccept: Button, val btnNotNow: Button, val tvReportRequest: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewChatAcceptRequestBinding {
            // With attach true and a non-null parent, inflate returns the parent instead of the
            // new layout, so the lookups then run on the parent.
            val root = inflater.inflate(R.layout.view_chat_accept_request, parent, attach)
            return ViewChatAcceptRequestBinding(root, root.findViewById(R.id.btnAccept), root.findViewById(R.id.btnNotNow), root.findViewById(R.id.tvReportRequest))
        }
    }
}

class ViewChatActiveExtendBinding(val root: View, val btnExtend: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewChatActiveExtendBinding {
            // Same inflate pattern, with a single button child.
            val root = inflater.inflate(R.layout.view_chat_active_extend, parent, attach)
            return ViewChatActiveExtendBinding(root, root.findViewById(R.id.btnExtend))
        }
    }
}

class ViewChatBirthYearWaringBinding(val root: View, val tvBirthText: TextView, val tvBirthAction: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ViewChatBirthYearWaringBinding {
            // Same pattern for the birth-year warning, looking up its message text and its action
            // text.
            val root = inflater.inflate(R.layout.view_chat_birth_year_waring, parent, attach)
            return ViewChatBirthYearWaringBinding(root, root.findViewById(R.id.tvBirthText), root.findViewById(R.id.tvBirthAction))
        }
    }
}
