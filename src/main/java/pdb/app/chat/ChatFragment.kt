/*
 * Runs one chat screen: it reads a ChatIntentData from its arguments, passes it to ChatViewModel
 * to start the chat, and then mirrors the view model's flows into the top bar, the input panel and
 * a Compose message list. Those flows are chat type, peer, typing state, warnings, reply target,
 * unread count and group ban. Optional views are built lazily on first need, kept in nullable
 * fields, and later shown or hidden rather than rebuilt: reply preview, request and extend bars,
 * warning and countdown banners, heart progress, prompts and the ban overlay. The chat type flow
 * is the main switch: onChatTypeChanged sets up group, instant, expired or request mode, and it
 * detaches the instant-only observers whenever the type is anything else. Taps from the list,
 * popups and sheets lead back into view model calls, and keyboard height reaches the input panel
 * through an insets observer, with a layout-measuring fallback on older platforms.
 */
package pdb.app.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.inSpans
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.withStarted
import com.airbnb.lottie.LottieAnimationView
import github.leavesczy.matisse.MatisseContract
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import pdb.app.base.R as BaseR
import pdb.app.base.common.PickImages
import pdb.app.base.inset.ImeDeferringInsetsAnimationCallback
import pdb.app.base.inset.InsetsObserver
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showMessage
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.popup.ActionPopup
import pdb.app.base.wigets.BadgeView
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.base.wigets.post.RecoderSheet
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.Premium100VisibleRequest
import pdb.app.billing.PremiumUnlimitedExtends
import pdb.app.chat.databinding.FragmentChatBinding
import pdb.app.chat.databinding.ViewChatAcceptRequestBinding
import pdb.app.chat.databinding.ViewChatActiveExtendBinding
import pdb.app.chat.databinding.ViewChatBirthYearWaringBinding
import pdb.app.chat.groups.ChatGroupPresenter
import pdb.app.chat.groups.ChatUserCardSheet
import pdb.app.chat.groups.ManageGroupInfoFragment
import pdb.app.chat.instant.InstantActionSheet
import pdb.app.chat.instant.InstantChatGuideSheet
import pdb.app.chat.instant.InstantChatManager
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.ChatReplyContentView
import pdb.app.chat.widgets.HeartProgressView
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.R as CommonR
import pdb.app.common.UserContext
import pdb.app.common.billing.UsernameView
import pdb.app.common.images.ImagesPreviewActivity
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.track.Track
import pdb.app.fundation.award.AwardsConsumeSheet
import pdb.app.fundation.giphy.GiphyPickerSheet
import pdb.app.fundation.music.DeezerMusicPicker
import pdb.app.im.api.ChatIntentData
import pdb.app.im.birth.BirthConfirmActivity
import pdb.app.im.typing.TypingIndicatorAnimationView
import pdb.app.repo.user.BasicUser
import pdb.app.wording.R as WordingR
import unnamed.AppAlert
import unnamed.AppColors
import unnamed.AppPrefs
import unnamed.AwardDetailDialog
import unnamed.BirthYearWarning
import unnamed.ChatItem
import unnamed.ChatListItem
import unnamed.ChatType
import unnamed.GroupRole
import unnamed.ImageCaptureHelper
import unnamed.LocalAppColors
import unnamed.LocalSwitches
import unnamed.MentionSpan
import unnamed.MessageMenuState
import unnamed.NotificationTracker
import unnamed.OnItemClickListener
import unnamed.OnItemLongClickListener
import unnamed.PageState
import unnamed.PermissionRequester
import unnamed.PreviewMode
import unnamed.ReactionEmoji
import unnamed.RechargeScene
import unnamed.RulesWarning
import unnamed.SpanDeleteWatcher
import unnamed.SpanEditableFactory
import unnamed.TargetType
import unnamed.TimeFormatter
import unnamed.TypefaceColorSpan
import unnamed.UserBlockWarning
import unnamed.UserReportWarning
import unnamed.ViewBindingDelegate
import unnamed.BottomPanelState
import unnamed.InputPanelHelper
import unnamed.applyPressEffect
import unnamed.audioPlayer
import unnamed.avatarFrame
import unnamed.awardAttachment
import unnamed.badgeInfo
import unnamed.bottomInset
import unnamed.cancelAction
import unnamed.catchError
import unnamed.copyText
import unnamed.darkAppColors
import unnamed.deeplinkUrl
import unnamed.defaultPreviewOptions
import unnamed.dp
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.getColorCompat
import unnamed.groupCid
import unnamed.hideAnimated
import unnamed.isDeleted
import unnamed.isLinkPreview
import unnamed.logError
import unnamed.logWarning
import unnamed.matisseImages
import unnamed.openAppStore
import unnamed.openUrl
import unnamed.previewImage
import unnamed.profileType
import unnamed.resolveColor
import unnamed.screenHeight
import unnamed.setTextOrGone
import unnamed.showFragment
import unnamed.trackEvent
import unnamed.typefaceWithWeight
import unnamed.withArgs

/**
 * Also serves as the click listener for the top bar and for every bar inflated later. That is why
 * onClick dispatches on view ids from several layouts. The item listener methods only matter for a
 * ChatMassageAdapter.
 */
class ChatFragment : BaseUserNoStateFragment<ChatViewModel>(R.layout.fragment_chat, ChatViewModel::class.java),
    View.OnClickListener, OnItemLongClickListener, OnItemClickListener {

    companion object {
        /**
         * Stores the intent data under "chatTargetInfo", which is the key onViewCreated reads
         * back. If onViewCreated finds no value under that key, the hosting activity is finished.
         */
        fun newInstance(chatIntentData: ChatIntentData): Fragment {
            return ChatFragment().withArgs {
                putParcelable("chatTargetInfo", chatIntentData)
            }
        }
    }

    /**
     * The nullable view fields below stay null until a require or ensure helper, or a
     * type-specific setup, first needs them. After that the same instance is reused, and only its
     * visibility changes.
     */
    private var replyView: ChatReplyContentView? = null
    private var acceptRequestBinding: ViewChatAcceptRequestBinding? = null
    private var activeExtendBinding: ViewChatActiveExtendBinding? = null
    private var birthYearWarningBinding: ViewChatBirthYearWaringBinding? = null
    private var actionBanner: TwoLineActionBanner? = null
    private var panelHelper: InputPanelHelper? = null
    private var usernameView: UsernameView? = null
    private var disconnectView: PBDTextView? = null
    private var presentView: PBDTextView? = null
    private var timerView: PBDTextView? = null
    private var heartProgressView: HeartProgressView? = null
    /**
     * Holds the coroutine that registers the instant countdown observer. It is cancelled before a
     * new one starts and whenever the chat type stops being INSTANT.
     */
    private var timerJob: Job? = null
    private var moreButton: ImageButton? = null
    private var promptsView: ChatPromptsView? = null
    private var emptyStateLayout: StateLayout? = null
    private var bannerView: PBDTextView? = null
    /**
     * Collects requestState while the chat is a request. The old job is cancelled before a new one
     * is stored, so entering REQUEST again does not stack collectors.
     */
    private var requestJob: Job? = null

    /**
     * Binds lazily from requireView, so it can only be read while the fragment has a view. Reading
     * it before onViewCreated or after the view is gone throws.
     */
    internal val binding by ViewBindingDelegate { fragment: ChatFragment ->
        FragmentChatBinding.bind(fragment.requireView())
    }
    /**
     * Built on first use, which is either group setup in onChatTypeChanged or the ban overlay in
     * showEmptyState, the latter calling dismiss on it.
     */
    private val presenter by lazy {
        ChatGroupPresenter(this, viewModel)
    }

    /**
     * Shared with the Compose message list as the state of the long-press menu. showMessageMenu
     * fills it with actions and a message id, and copy(null) clears it.
     */
    private val uiState = MutableLiveData(MessageMenuState())

    /**
     * Only the first picked uri is sent; a null or empty result does nothing. If the fragment has
     * lost its context by the time the result arrives, the image is dropped. The message is sent
     * as a reply to whatever message is currently being replied to.
     */
    private val imagePickLauncher = registerForActivityResult(PickImages()) { list ->
        if (list != null) {
            val uri = list.firstOrNull()
            if (uri != null) {
                val context = context ?: return@registerForActivityResult
                viewModel.sendImage(context, uri, viewModel.replyingMessage())
            }
        }
    }
    /**
     * Notification permission result. A denial calls requestNotificationPermission again, and in
     * either case PermissionRequester is reset afterwards.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (!granted) {
            requestNotificationPermission()
        }
        PermissionRequester.reset()
    }
    /**
     * Sends a captured image the same way as a picked one: it needs a context and attaches the
     * current reply target.
     */
    private val imageSender = ImageCaptureHelper(this) { uri: Uri ->
        val context = context ?: return@ImageCaptureHelper
        viewModel.sendImage(context, uri, viewModel.replyingMessage())
    }
    /**
     * Started with matisseImages(4) from the input panel and the more-actions sheet. The whole
     * result list goes to sendMediaList in one call, together with the reply target.
     */
    private val mediaPickLauncher = registerForActivityResult(MatisseContract()) { list ->
        launchSafely {
            viewModel.sendMediaList(requireContext(), list, viewModel.replyingMessage())
        }
    }

    // Bumped on every scroll-to-bottom request; observed by the message list.
    private val scrollTick = MutableStateFlow(0)
    /**
     * Backs the ChatInputBottom composable. onChatTypeChanged writes a single flag into it by
     * copying the current value.
     */
    private val inputState = MutableLiveData(BottomPanelState())

    /**
     * Only a message item in a ChatMassageAdapter opens the menu. Other adapters and other item
     * kinds at that position are ignored.
     */
    override fun onItemLongClick(adapter: BaseAdapter<*, *>, view: View, position: Int) {
        if (adapter is ChatMassageAdapter) {
            val item = adapter.getItem(position)
            if (item is ChatItem.MessageItem) {
                showMessageMenu(item, view)
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int) {
    }

    /**
     * Dispatches by view id; a null view matches no branch. Ids come from the top bar, the header
     * title, the heart view and the request, extend and warning bars, all of which register this
     * fragment as their listener.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            BaseR.id.nav_back -> {
                activity?.finish()
            }

            // Tapping the title or cover does nothing in instant chats. In groups it opens group
            // management unless group input is blocked or no group cid is known. In any other chat
            // it opens the peer's profile, but only when a reporter id is known.
            R.id.tvChatUsername, R.id.ivChatCover -> {
                if (viewModel.chatType.value == ChatType.INSTANT) {
                    return
                }
                if (viewModel.chatType.value == ChatType.GROUP) {
                    if (isGroupInputBlocked()) {
                        return
                    }
                    val groupCid = viewModel.groupChannelInfo?.value?.groupCid()
                    if (groupCid != null) {
                        showFragment(ManageGroupInfoFragment.newInstance(groupCid), tag = "ManageGroupInfoFragment")
                    }
                    return
                }
                val userId = viewModel.reporter.value?.userId
                if (userId != null) {
                    Router.toUser(userId, from = "aboutMe")
                }
            }

            R.id.btnNotNow -> {
                showReplyDeclineSheet(view)
            }

            R.id.btnAccept -> {
                viewModel.acceptChatRequestWithReply()
            }

            // Users who are neither premium nor premium plus get the paywall with its tracking,
            // and no extend call is made. For the others a loading indicator wraps extendChannel.
            // invokeOnCompletion hides the indicator whether the call finishes, fails or is
            // cancelled.
            R.id.btnExtend -> {
                if (!userState().isPremium() && !userState().isPremiumPlus()) {
                    Track.logUpgradeSource("extend_channel")
                    BillingSubscriberFragment.show(parentFragmentManager, PremiumUnlimitedExtends())
                    Track.logPaywallShown()
                    return
                }
                launchSafely {
                    showLoading()
                    viewModel.extendChannel()
                }.invokeOnCompletion {
                    hideLoading()
                }
            }

            // Acts on the first warning only; a null or empty warning list returns at once. The
            // warning type picks the action: birth confirmation, a user report picker for report
            // or block warnings, or the rules page.
            R.id.tvBirthAction -> {
                val warning = viewModel.warnings.value?.firstOrNull() ?: return
                when (warning) {
                    is BirthYearWarning -> {
                        BirthConfirmActivity.start(requireContext())
                    }

                    is UserReportWarning, is UserBlockWarning -> {
                        ReportRulesPickerSheet.show(
                            parentFragmentManager,
                            TargetType.USER,
                            warning.userId
                        )
                    }

                    is RulesWarning -> {
                        requireContext().openUrl("https://www.app.example/rules_guidelines#in_app")
                    }
                }
            }

            R.id.tvReportRequest -> {
                // Reports the target user from the intent data, not the reporter flow that the
                // chat menu uses. It returns when the intent has no target user.
                val userId = viewModel.chatIntentData?.targetUser?.id ?: return
                ReportRulesPickerSheet.show(parentFragmentManager, TargetType.USER, userId)
            }

            R.id.chatHeartProgressView -> {
                if (viewModel.chatType.value == ChatType.INSTANT) {
                    return
                }
                // The intro sheet falls back to 0.5f when the intent carries no heart progress.
                // For example, a chat opened without a progress value shows the intro at half.
                val progress = viewModel.chatIntentData?.heartProgress ?: 0.5f
                ShowChatHeartIntroFragment.newInstance(progress)
                    .show(parentFragmentManager, "ShowChatHeartIntroFragment")
            }

            BaseR.id.appTopBarMore -> {
                showChatMenu(view)
            }

            R.id.ivBarShield -> {
                showSafetySheet()
            }
        }
    }

    /**
     * Order matters here. The arguments are checked before any view model work, and the activity
     * finishes if they are missing. The header views are built before bindChatIntent, which writes
     * into them. Input callbacks and flow collectors are attached before the trailing setup calls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)
        binding.stateView.attach(binding.topContainer, binding.unreadScrollView)
        binding.unreadScrollView.setOnClickListener {
            scrollToBottom()
        }
        binding.chatInputPanel.binding.etChatInput.hint = "Aa"
        binding.stateView.setOnErrorRetryClick {
            viewModel.reload(requireContext(), viewLifecycleOwner)
        }
        // Same key that newInstance writes. A missing value ends the screen instead of leaving a
        // half-built chat.
        val chatIntent = requireArguments().getParcelable<ChatIntentData>("chatTargetInfo")
        if (chatIntent == null) {
            activity?.finish()
            return
        }

        // The unread badge sits at the end of the top bar and starts hidden. The unreadCount
        // collector feeds it its count, and a long press toggles owner debug in the view model.
        val tvNavUnread = BadgeView(requireContext())
        val tvUsername = UsernameView(requireContext()).apply {
            id = R.id.tvChatUsername
            textView.textSize = 17f
            gravity = Gravity.CENTER
            setTextColor(getColorCompat(BaseR.color.gray_01))
            setOnClickListener(this@ChatFragment)
        }
        usernameView = tvUsername
        val tvPresent = PBDTextView(requireContext()).apply {
            id = R.id.tvChatUserPresent
            textSize = 10f
            setTextColor(getColorCompat(BaseR.color.gray_04))
        }
        presentView = tvPresent

        // Shares a frame with the presence text, both centred, so that one can replace the other.
        // The boxState collector decides which of the two is visible.
        val typingView = TypingIndicatorAnimationView(requireContext()).apply {
            setPadding(
                paddingLeft,
                dpToPx(4, context),
                paddingRight,
                dpToPx(4, context)
            )
            visibility = View.GONE
            setText(getString(WordingR.string.common_input_typing))
            setColor(getColorCompat(BaseR.color.pbdgreen_04))
        }

        // Vertical header block: the username on top, and below it the frame holding presence and
        // typing. Its height is set later to the toolbar height.
        val container = LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            addView(tvUsername)
            addView(FrameLayout(requireContext()).apply {
                addView(tvPresent, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                })
                addView(typingView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                })
            })
        }

        val badgeContainer = FrameLayout(requireContext()).apply {
            addView(tvNavUnread, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER })
        }
        // The badge container is added as an end view whose height is the toolbar icon size and
        // whose width wraps its content.
        binding.appTopBar.addEndView(
            badgeContainer,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelSize(BaseR.dimen.toolbar_icon_size)
        )
        tvNavUnread.visibility = View.GONE
        tvPresent.visibility = View.GONE
        tvNavUnread.setOnLongClickListener {
            viewModel.toggleOwnerDebug()
            true
        }
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            resources.getDimensionPixelSize(BaseR.dimen.toolbar_height)
        )
        binding.appTopBar.setCenterView(container, true)
        // Runs after the header views exist, because bindChatIntent writes the username and
        // presence into usernameView and presentView.
        bindChatIntent(chatIntent)
        binding.chatInputPanel.setMusicEnable(true)
        // Each keystroke reports typing to the view model. If a panel is open and is not marked
        // keep-open, it is closed so the keyboard takes its place.
        binding.chatInputPanel.setOnTyping {
            viewModel.triggerTyping()
            if (panelHelper?.isShowing() == true) {
                val panel = panelHelper?.currentPanel()
                if (panel != null && !panel.isKeepOpen()) {
                    panelHelper?.hide()
                }
            }
        }
        // Sends the text with the current reply target, then closes a non-keep-open panel the same
        // way typing does. Returning true reports the send as handled to the panel.
        binding.chatInputPanel.setOnSend {
            viewModel.sendTextMessage(it, viewModel.replyingMessage())
            if (panelHelper?.isShowing() == true) {
                val panel = panelHelper?.currentPanel()
                if (panel != null && !panel.isKeepOpen()) {
                    panelHelper?.hide()
                }
            }
            true
        }
        binding.chatInputPanel.setOnActionClick { action ->
            viewModel.onInputAction(action)
        }
        // Picking media is capped at four items, the same limit the more-actions sheet uses.
        binding.chatInputPanel.setOnPickImages {
            mediaPickLauncher.launch(matisseImages(4))
        }
        // A chosen GIF is sent immediately; nothing is put into the input first.
        binding.chatInputPanel.setOnGifClick {
            GiphyPickerSheet.show(parentFragmentManager) { giphy ->
                viewModel.sendGifImmediately(giphy)
            }
        }
        binding.chatInputPanel.setOnPickMusic {
            DeezerMusicPicker.show(parentFragmentManager, null, true) {
                viewModel.sendMusicImmediately(it)
            }
        }
        // Syncs the prompt overlay with the panel's prompt toggle: setPromptVisible builds the
        // overlay on the first activation and only shows or hides it after that.
        binding.chatInputPanel.setOnPromptClick {
            setPromptVisible(binding.chatInputPanel.isPromptActive())
        }
        binding.chatInputPanel.setOnAwardClick {
            showAwardSheet()
        }
        // Builds a bottom sheet from the panel's extra actions followed by a cancel group. When
        // moreActions has no cells, no sheet is shown.
        binding.chatInputPanel.setOnAddMoreClick {
            val group = binding.chatInputPanel.moreActions().takeIf { it.cells.isNotEmpty() }
            if (group != null) {
                val action = BottomAction.create(
                    arrayOf(group, BottomAction.cancelGroup(requireContext())),
                    onClick = { clicked ->
                        when (clicked.id) {
                            R.id.input_add_charactor -> {
                                Router.toProfileSelector()
                            }

                            R.id.input_add_photo -> {
                                mediaPickLauncher.launch(matisseImages(4))
                            }

                            R.id.input_add_voice -> {
                                RecoderSheet.show(childFragmentManager, { voice ->
                                    viewModel.sendVoice(voice)
                                })
                            }

                            R.id.input_add_music -> {
                                DeezerMusicPicker.show(parentFragmentManager, null, true) {
                                    viewModel.sendMusicImmediately(it)
                                }
                            }

                            R.id.input_add_promot -> {
                                setPromptVisible(true)
                            }
                        }
                    }
                )
                BottomAction.show(action, parentFragmentManager)
            }
        }
        // Images inserted through the edit text, such as pasted content, are sent straight away
        // with the reply target. They are dropped if there is no context.
        binding.chatInputPanel.binding.etChatInput.setOnInputImageReceived { uri, _ ->
            val context = context
            if (context != null) {
                viewModel.sendImage(context, uri, viewModel.replyingMessage())
            }
        }

        // In group chats the peer is mapped to null and filtered out, so only one-to-one chats
        // reach onEach. There the username is shown, and presence is shown only while the typing
        // indicator is hidden.
        launchSafely {
            viewModel.reporter
                .map { peer -> peer?.takeIf { viewModel.chatType.value != ChatType.GROUP } }
                .filterNotNull()
                .onEach {
                    lifecycle.withStarted {
                        tvUsername.isVisible = true
                        tvPresent.isVisible = !typingView.isVisible
                    }
                }
                .catchError()
                .collect()
        }
        // Keyboard handling is attached before the list content is set, so the input panel offset
        // follows the IME from the first frame.
        setupInsets()
        val adapter = ChatMassageAdapter(requireContext())
        adapter.setOnDoubleTapListener {
            val item = it as? ChatItem.MessageItem
            if (item != null) {
                likeMessage(item)
            }
        }
        adapter.setOnItemLongClickListener(this)
        adapter.setOnItemClickListener(this)
        val loadingMore = MutableStateFlow(false)
        binding.appTopBar.setOnLongClickListener {
            true
        }
        // A null item list is turned into an empty list, so the Compose list always receives a
        // list.
        val chatItems = viewModel.chatItems.map { items -> items.orEmpty() }
        // The Compose list takes the shared flows and live data, and every user action in it calls
        // back into a method of this fragment. scrollTick lets scrollToBottom request a scroll
        // without holding a list reference.
        binding.messagesCompose.setContent {
            ChatMessageList(
                items = chatItems,
                loadingMore = loadingMore,
                scrollTick = scrollTick,
                menuState = uiState,
                onRequestClick = { onRequestCellClick(it) },
                onRequestAction = { onRequestActionClick(it) },
                onAvatarClick = { onMessageAvatarClick(it) },
                onDoubleTap = { likeMessage(it) },
                onLongPress = { item, itemView -> showMessageMenu(item, itemView) },
                onMessageClick = { onMessageClicked(it) },
                onMenuItemClick = { action, item -> onMessageMenuItemClick(action, item) },
                onMenuDismiss = { dismissMessageMenu() },
                onReactionClick = { emoji, item -> onReactionClick(emoji, item) },
                onReadReceiptClick = { onReadReceiptPromptClick(it) },
                onActionClick = { onActionItemClick(it) },
            )
        }
        // A true value covers the screen with the ban overlay. A false value leaves an overlay
        // that already exists in place, because nothing here removes it.
        launchSafely {
            viewModel.isBannedFromGroup
                .onEach { banned ->
                    lifecycle.withStarted {
                        if (banned) {
                            showEmptyState()
                        }
                    }
                }
                .catchError()
                .collect()
        }
        // Shown only while the lifecycle is at least started, so badge updates made in the
        // background wait until the fragment is visible again.
        launchSafely {
            viewModel.unreadCount
                .onEach { count ->
                    lifecycle.withStarted {
                        tvNavUnread.setBadgeCount(count)
                    }
                }
                .catchError()
                .collect()
        }
        // Every non-null chat type runs onChatTypeChanged once the lifecycle is started. Repeated
        // emissions run it again, which is why its helpers check whether their views already
        // exist.
        launchSafely {
            viewModel.chatType
                .filterNotNull()
                .onEach { type ->
                    lifecycle.withStarted {
                        onChatTypeChanged(type)
                    }
                }
                .catchError()
                .collect()
        }
        // While the other side types, the typing indicator replaces the presence text. Presence
        // never shows in group chats.
        launchSafely {
            viewModel.boxState
                .filterNotNull()
                .onEach { state ->
                    typingView.isVisible = state.isOtherTyping
                    tvPresent.isVisible = !state.isOtherTyping && viewModel.chatType.value != ChatType.GROUP
                    tvUsername.isVisible = true
                }
                .collect()
        }
        // collectLatest shows the unsupported banner on true. A false value does not hide a banner
        // that is already showing.
        launchSafely {
            viewModel.unsupportedMessage.collectLatest { unsupported ->
                if (unsupported) {
                    showUnsupportedBanner()
                }
            }
        }
        // A non-null reply target creates the reply preview if needed and shows it. Null hides the
        // preview if it was ever created.
        launchSafely {
            viewModel.replyMessage.collect { message ->
                if (message != null) requireReplyView().apply { setMessage(message); visibility = View.VISIBLE } else replyView?.visibility = View.GONE
            }
        }
        observeWarnings()
        setupMention()
        setupInputBottomCompose()
        updateEnterCount()
    }

    /**
     * Returns early when initChat reports false, so none of the UI below runs for that intent. It
     * also skips all view work when the fragment has no view. forceRefresh is passed through to
     * initChat and defaults to false.
     */
    private fun bindChatIntent(
        chatIntentData: ChatIntentData,
        forceRefresh: Boolean = false,
    ) {
        if (!viewModel.initChat(requireContext(), viewLifecycleOwner, chatIntentData, forceRefresh)) {
            return
        }
        if (view != null) {
            // A group chat opened with a non-empty group id turns off the input panel's actions
            // layout.
            if (chatIntentData.type == ChatType.GROUP && !chatIntentData.groupId.isNullOrEmpty()) {
                binding.chatInputPanel.setActionsLayoutEnable(false)
            }
            chatIntentData.username?.let { name ->
                usernameView?.setText(name)
            }
            chatIntentData.presence?.let { present ->
                presentView?.setTextOrGone(present)
            }
            // The state view fades out only when there is no message to jump to, meaning
            // jumpMessageId is empty.
            binding.stateView.setShowByFadeOut(chatIntentData.jumpMessageId.isEmpty())
            // A heart progress value in the intent creates or reuses the heart view and shows it.
            // Without one, the view is hidden unless the chat originated as INSTANT.
            val progress = chatIntentData.heartProgress
            if (progress != null) {
                val heartView = requireHeartProgressView()
                heartView.visibility = View.VISIBLE
                heartView.setProgress(progress)
            } else {
                if (chatIntentData.originType != ChatType.INSTANT) {
                    heartProgressView?.visibility = View.GONE
                }
            }
            // Shows the instant chat guide once, until the pref is set, when the target user is
            // unknown or is not the current user. The target user's picture URL is passed as
            // "shareUrl" and may be null.
            if (chatIntentData.type == ChatType.INSTANT) {
                val user = chatIntentData.targetUser
                if (user == null || !UserContext.isMe(user.id)) {
                    if (!AppPrefs.getBoolean("instantChatGuideDone")) {
                        val sheet = InstantChatGuideSheet()
                        sheet.arguments = Bundle().apply {
                            putString("shareUrl", chatIntentData.targetUser?.image?.picURL)
                        }
                        sheet.show(parentFragmentManager, "InstantChatGuideSheet")
                    }
                }
            }
        }
    }

    /**
     * The audio player is released when the fragment itself is destroyed, not merely when its view
     * is.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioPlayer().release()
    }

    /**
     * The tracker is told the current channel cid while the fragment is resumed, and null once it
     * pauses.
     */
    override fun onPause() {
        super.onPause()
        NotificationTracker.setCurrentChannel(null)
    }

    override fun onResume() {
        super.onResume()
        NotificationTracker.setCurrentChannel(viewModel.chatIntentData?.cid)
    }

    /**
     * Creates the warning bar once and inserts it into topContainer. When there are more than two
     * children it goes in at index 1, otherwise at index 0: with three children it lands at 1,
     * with two at 0. Every call also makes the bar visible.
     */
    private fun requireBirthYearWarning(): ViewChatBirthYearWaringBinding {
        if (birthYearWarningBinding == null) {
            val warning = ViewChatBirthYearWaringBinding.inflate(layoutInflater, binding.topContainer, false)
            warning.tvBirthAction.setOnClickListener(this)
            binding.topContainer.addView(
                warning.root,
                if (binding.topContainer.childCount > 2) 1 else 0,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
            // Right after the bar is inserted, the list scrolls to the bottom unless the unread
            // button is showing.
            scrollToBottomIfIdle()
            birthYearWarningBinding = warning
        }
        birthYearWarningBinding?.root?.visibility = View.VISIBLE
        return birthYearWarningBinding!!
    }

    /**
     * Added to the root ConstraintLayout with a size of 0 by 0, constrained below the top bar and
     * to the parent end. Its clicks go to onClick under chatHeartProgressView.
     */
    private fun requireHeartProgressView(): HeartProgressView {
        if (heartProgressView == null) {
            val heartView = HeartProgressView(requireContext())
            heartView.id = R.id.chatHeartProgressView
            binding.root.addView(heartView, ConstraintLayout.LayoutParams(0, 0).apply {
                topToBottom = R.id.appTopBar
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })
            heartProgressView = heartView
            heartView.setOnClickListener(this)
        }
        return heartProgressView!!
    }

    /**
     * Inserted at index 0 of inputContainer, so the preview sits above the input. Its cancel
     * action clears the reply in the view model, whose flow then hides it.
     */
    private fun requireReplyView(): ChatReplyContentView {
        var reply = replyView
        if (reply == null) {
            reply = ChatReplyContentView(requireContext())
            reply.setCompactStyle()
            reply.setColors(getColorCompat(BaseR.color.bg_03), getColorCompat(BaseR.color.gray_01))
            val top = dpToPx(12, reply.context)
            reply.setPadding(reply.paddingLeft, top, reply.paddingRight, reply.paddingBottom)
            binding.inputContainer.addView(
                reply,
                0,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
            reply.setOnCancel {
                viewModel.cancelReply()
            }
            replyView = reply
        }
        return reply
    }

    /**
     * Keeps the input panel above the keyboard. The offset is the IME height minus the activity's
     * bottom bar height, clamped at zero. For example, 900 px of insets with a 150 px bottom bar
     * gives 750, and 100 px with a 150 px bar gives 0.
     */
    private fun setupInsets() {
        var keyboardHeight = 0
        disableImeAdjust()
        val chatBinding = binding
        InsetsObserver(
            view,
            { keyboardHeight = it },
            { insets ->
                chatBinding.chatInputPanel.setBottomOffset((insets.height(false) - bottomBarHeight()).coerceAtLeast(0))
                // Insets at zero or below count as keyboard closed, and the panel is told to reset
                // its keyboard state.
                if (insets.height() <= 0) {
                    chatBinding.chatInputPanel.onKeyboardHidden()
                }
            },
            animationCallback = ImeDeferringInsetsAnimationCallback(
                onProgress = { height: Int, _: Float ->
                    chatBinding.chatInputPanel.setBottomOffset((height - bottomBarHeight()).coerceAtLeast(0))
                },
                onPrepare = { _: WindowInsetsAnimationCompat.BoundsCompat -> },
                onEnd = {},
            ),
        )
        // Older platforms do not report IME insets reliably, so fall back to measuring the visible frame.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !LocalSwitches.getBoolean("disableViewTreeObserver")) {
            val activity = activity
            if (activity != null) {
                trackEvent("startViewTreeObserver")
                val rect = Rect()
                val decorView = activity.window.decorView
                var keyboardShown = false
                val listener = ViewTreeObserver.OnGlobalLayoutListener {
                    decorView.getWindowVisibleDisplayFrame(rect)
                    // The keyboard height is taken as the root view height minus the visible frame
                    // bottom, and it counts as shown above a quarter of the screen. For example, a
                    // root of 2000, a frame bottom of 1200 and a screen of 2000 give 800, which is
                    // above 500, so the keyboard counts as shown.
                    val heightDiff = decorView.rootView.height - rect.bottom
                    val shown = heightDiff > screenHeight() / 4
                    // The panel is updated only when the shown state flips, not on every layout
                    // pass. keyboardShown is updated after the check for the next comparison.
                    if (keyboardShown != shown) {
                        chatBinding.chatInputPanel.setBottomOffset((heightDiff - bottomBarHeight()).coerceAtLeast(0))
                        if (heightDiff <= 0 || !shown) {
                            chatBinding.chatInputPanel.onKeyboardHidden()
                        }
                    }
                    keyboardShown = shown
                }
                decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
                // The decor view outlives this fragment's view, so the listener goes with the view.
                viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                    }
                })
            }
        }
    }

    /**
     * Incrementing gives the StateFlow a new value on every call. Emitting the same number again
     * would not notify the list. Marking the chat read is on by default.
     */
    private fun scrollToBottom(markRead: Boolean = true) {
        scrollTick.update { it + 1 }
        if (markRead) {
            viewModel.markRead()
        }
    }

    private fun setupInputBottomCompose() {
        // Colours follow the system dark mode setting, and the award tap opens the same sheet as
        // the input panel's award action.
        binding.inputBottomCompose.setContent {
            CompositionLocalProvider(
                LocalAppColors provides if (isSystemInDarkTheme()) darkAppColors() else AppColors()
            ) {
                ChatInputBottom(
                    panelState = inputState,
                    onAwardClick = { showAwardSheet() },
                )
            }
        }
    }

    /**
     * Runs when the chat type becomes INSTANT. It renames the header, re-enables input, hides the
     * request and extend bars, and adds the disconnect action once. It then lays a StateLayout
     * over the area below the top bar and wires the timer, progress and session-state observers.
     */
    private fun setupInstantChat() {
        val cid = viewModel.chatIntentData?.cid ?: ""
        if (InstantChatManager.shouldGreet(cid)) {
            var hasTyped = false
            var isFirstChange = true
            val etChatInput: TextView = binding.chatInputPanel.binding.etChatInput
            etChatInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (isFirstChange) {
                        isFirstChange = false
                        return
                    }
                    if (!hasTyped && !s.isNullOrEmpty()) {
                        hasTyped = true
                    }
                }
            })
        }
        usernameView?.setText(getString(WordingR.string.wonder_chat))
        panelHelper?.setEnabled(true)
        binding.chatInputPanel.visibility = View.VISIBLE
        acceptRequestBinding?.root?.visibility = View.GONE
        activeExtendBinding?.root?.visibility = View.GONE
        // The disconnect action is built once and added to the top bar with a 12dp end margin and
        // a red leave icon. Tapping it asks for confirmation before disconnecting.
        if (disconnectView == null) {
            val tvDisconnect = PBDTextView(requireContext())
            tvDisconnect.id = R.id.tvDisconnect
            tvDisconnect.textSize = 12f
            tvDisconnect.setText(WordingR.string.common_disconnect)
            tvDisconnect.setTextColor(getColorCompat(BaseR.color.sematic_error))
            tvDisconnect.gravity = Gravity.CENTER
            val icon = ContextCompat.getDrawable(requireContext(), BaseR.drawable.ic_leave)?.mutate()?.apply {
                setTint(getColorCompat(BaseR.color.sematic_error))
                setBounds(0, 0, 16.dp, 16.dp)
            }
            tvDisconnect.setCompoundDrawables(null, null, icon, null)
            tvDisconnect.setPadding(10.dp, 6.5.dp, 10.dp, 6.5.dp)
            tvDisconnect.setBackgroundResource(R.drawable.bg_instant_leave)
            binding.appTopBar.addActionView(tvDisconnect)
            tvDisconnect.setOnClickListener {
                showExitInstantConfirm()
            }
            tvDisconnect.layoutParams = (tvDisconnect.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginEnd = 12.dp
            }
            disconnectView = tvDisconnect
        }
        // The overlay uses the window background, and the input container and heart view are its
        // content views. Setting it to EMPTY is how the countdown and exit paths cover the chat.
        val stateLayout = StateLayout(requireContext())
        val bgColor = getColorCompat(BaseR.color.window_bg)
        stateLayout.background = ColorDrawable(bgColor).mutate()
        stateLayout.setShowBgByState(true)
        requireHeartProgressView()
        disconnectView?.visibility = View.VISIBLE
        heartProgressView?.visibility = View.VISIBLE
        stateLayout.setContentViews(binding.inputContainer, heartProgressView!!)
        binding.root.addView(stateLayout, ConstraintLayout.LayoutParams(0, 0).apply {
            topToBottom = R.id.appTopBar
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // Cancels any earlier timer job before starting a new one, so only the latest job is kept.
        timerJob?.cancel()
        timerJob = launchSafely {
            InstantChatManager.timer.observe(viewLifecycleOwner) { timer ->
                if (timer.endAt != Long.MIN_VALUE) {
                    // Remaining seconds are (endAt minus now) clamped at zero, then
                    // integer-divided by 1000. For example, endAt 90,500 ms ahead gives 90. An
                    // endAt of Long.MIN_VALUE skips the whole update.
                    val seconds = (timer.endAt - System.currentTimeMillis()).coerceAtLeast(0L) / 1000
                    val remaining = TimeFormatter.formatCountdown(seconds)
                    presentView?.setTextOrGone(remaining)
                    val state = if (seconds <= 0L) PageState.EMPTY else PageState.NONE
                    // The countdown banner shows only in the last 300 seconds, from 1 to 300
                    // inclusive: at 300 it shows, at 301 and at 0 it is hidden. It is inserted
                    // once at the top of topContainer.
                    if (seconds in 1L..300L) {
                        if (timerView == null) {
                            val tvTimer = PBDTextView(requireContext())
                            tvTimer.setBackgroundResource(BaseR.color.content_bg)
                            tvTimer.textSize = 16f
                            tvTimer.setTextColor(getColorCompat(BaseR.color.gray_02))
                            tvTimer.setFontWeight(500)
                            tvTimer.setPadding(20.dp, 12.dp, 20.dp, 12.dp)
                            timerView = tvTimer
                            binding.topContainer.addView(
                                tvTimer,
                                0,
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        timerView?.let { tvTimer ->
                            val builder = PBDTextView.StyledBuilder(style = {})
                            builder.append(getString(WordingR.string.instant_chat_timer_warning))
                            builder.append(" ")
                            // The remaining time is drawn at weight 600 in orange after the
                            // warning text and a space.
                            val typeface = typefaceWithWeight(tvTimer.typeface, 600, false)
                            val span = TypefaceColorSpan(typeface, getColorCompat(BaseR.color.orange_04))
                            builder.inSpans(span) {
                                append(remaining)
                            }
                            tvTimer.text = SpannedString(builder)
                        }
                        timerView?.visibility = View.VISIBLE
                    } else {
                        timerView?.visibility = View.GONE
                    }
                    // Runs only when the overlay is not yet EMPTY, so the signal-lost sheet
                    // appears once on reaching zero rather than on every later tick. Left leaves
                    // the chat and ends the session, right ends it and looks for another chat, and
                    // both then finish the activity.
                    if (state == PageState.EMPTY && stateLayout.currentState != state) {
                        binding.chatInputPanel.collapse()
                        InstantActionSheet.show(
                            parentFragmentManager,
                            getString(WordingR.string.instant_chat_signal_lost_title),
                            getString(WordingR.string.common_okay_without_sym),
                            getString(WordingR.string.instant_chat_another_wonder),
                            spannedFeeling()
                        ) { clicked ->
                            when (clicked.id) {
                                R.id.tvLeftAction -> {
                                    viewModel.leaveInstantChat()
                                    InstantChatManager.endSession(true)
                                    activity?.finish()
                                }

                                R.id.tvRightAction -> {
                                    InstantChatManager.endSession(true)
                                    viewModel.findAnotherInstantChat()
                                    activity?.finish()
                                }
                            }
                        }
                    }
                    // The state is applied after the check above, so the comparison sees the state
                    // from before this tick.
                    stateLayout.setState(state)
                }
            }
        }
        // completed is shared with the session-state observer below. Once progress has reached
        // 100, an EXIT state no longer shows the signal-lost sheet.
        var completed = false
        var fillDefaultHi = false
        // Progress arrives in percent and the heart view takes a fraction, so 75 becomes 0.75f.
        InstantChatManager.progress.observe(viewLifecycleOwner) { progress ->
            heartProgressView?.setProgress(progress / 100f)
            // The completed flag makes the finish path run once, even though progress can be
            // reported at 100 or above more than once. That path plays the animation, clears the
            // default greeting if it is still untouched, and removes the disconnect action and the
            // countdown banner and text.
            if (progress >= 100 && !completed) {
                completed = true
                playInstantToFriendAnimation()
                // The input is cleared only when it still holds exactly the default greeting; any
                // edit by the user keeps it.
                if (getText(WordingR.string.instant_chat_default_hi).toString() == binding.chatInputPanel.binding.etChatInput.text.toString()) {
                    binding.chatInputPanel.binding.etChatInput.setText("")
                }
                disconnectView?.visibility = View.GONE
                timerView?.visibility = View.GONE
                binding.appTopBar.resetActions()
                presentView?.setTextOrGone(null)
            }
            if (fillDefaultHi && progress == 0) {
                val text = binding.chatInputPanel.binding.etChatInput.text
                if (text.isNullOrEmpty()) {
                    binding.chatInputPanel.binding.etChatInput.setText(getText(WordingR.string.instant_chat_default_hi))
                    fillDefaultHi = false
                }
            }
        }
        // Reacts only while the chat is still INSTANT, the session reports EXIT and progress never
        // reached 100. The overlay goes to EMPTY. The signal-lost sheet appears unless the view
        // model says the instant chat finished or the box state is RESET; in those two cases the
        // activity just finishes.
        InstantChatManager.state.observe(viewLifecycleOwner) { state ->
            if (viewModel.chatType.value == ChatType.INSTANT && state == InstantChatManager.State.EXIT && !completed) {
                stateLayout.setState(PageState.EMPTY)
                if (!viewModel.isInstantFinished() && viewModel.boxState.value.state != PageState.RESET) {
                    InstantActionSheet.show(
                        parentFragmentManager,
                        getString(WordingR.string.instant_chat_signal_lost_title),
                        getString(WordingR.string.common_okay_without_sym),
                        getString(WordingR.string.instant_chat_another_wonder),
                        spannedFeeling()
                    ) { clicked ->
                        when (clicked.id) {
                            R.id.tvLeftAction -> {
                                viewModel.leaveInstantChat()
                                InstantChatManager.endSession(true)
                                activity?.finish()
                            }

                            R.id.tvRightAction -> {
                                InstantChatManager.endSession(true)
                                viewModel.findAnotherInstantChat()
                                activity?.finish()
                            }
                        }
                    }
                } else {
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Returns false for any non-group chat. A group counts as blocked when the panel is read-only
     * or the channel has no membership. When the panel is writable but no channel info is loaded
     * yet, it returns false.
     */
    private fun isGroupInputBlocked(): Boolean {
        if (viewModel.chatType.value == ChatType.GROUP) {
            if (!binding.chatInputPanel.isReadOnly()) {
                val channel = viewModel.groupChannelInfo?.value?.channel ?: return false
                if (channel.membership != null) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * A null or empty list hides the warning bar. Any other list shows it, whatever the warning
     * kind, and the tap handler then picks the action from the first warning.
     */
    private fun observeWarnings() {
        launchSafely {
            viewModel.warnings
                .onEach { warnings ->
                    lifecycle.withStarted {
                        if (warnings.isNullOrEmpty()) {
                            birthYearWarningBinding?.root?.visibility = View.GONE
                        } else {
                            requireBirthYearWarning()
                        }
                    }
                }
                .catchError()
                .collect()
        }
    }

    private fun setupMention() {
        // Mention searches run only in a group with a known cid whose input is not blocked. The
        // typed text and its start position go to the view model.
        binding.chatInputPanel.setOnInputMention { text, start ->
            val groupCid = viewModel.groupChannelInfo?.value?.groupCid()
            if (groupCid != null && !isGroupInputBlocked()) {
                launchSafely {
                    viewModel.searchMentions(groupCid, text, start)
                }
            }
        }
        // Installs an editable factory whose watcher is built around MentionSpan, so the input's
        // mention spans are handled by SpanDeleteWatcher when text is deleted.
        val etChatInput = binding.chatInputPanel.binding.etChatInput
        etChatInput.setEditableFactory(
            SpanEditableFactory(SpanDeleteWatcher({ etChatInput }, { it is MentionSpan }))
        )
    }

    /**
     * A tap on the request cell accepts a received request, opens the one-request paywall for a
     * sent request, or sends a super request for SentReqSupper. The super request is sent only
     * when the other user's id is known.
     */
    private fun onRequestCellClick(item: ChatItem.RequestItem) {
        when (item.type) {
            ChatItem.RequestItem.Type.ReceivedReq -> {
                viewModel.acceptChatRequestWithReply()
            }

            ChatItem.RequestItem.Type.SentReq -> {
                BillingSubscriberFragment.show(parentFragmentManager, Premium100VisibleRequest())
                Track.logUpgradeSource("upgrade_one_request")
            }

            ChatItem.RequestItem.Type.SentReqSupper -> {
                val userId = viewModel.groupChannelInfo?.value?.otherUserId
                if (userId != null) {
                    trackEvent("chatSuperClick")
                    viewModel.sendSuperRequest(userId)
                }
            }
        }
    }

    /**
     * In groups, tapping an avatar opens the user card sheet unless input is blocked or there is
     * no group id. The card is built from the message author's fields. Outside groups it opens the
     * author's profile, unless the item hides the profile.
     */
    private fun onMessageAvatarClick(item: ChatItem.MessageItem) {
        if (viewModel.chatType.value == ChatType.GROUP) {
            if (isGroupInputBlocked()) {
                return
            }
            val groupId = viewModel.groupId() ?: return
            val user = item.message.user
            ChatUserCardSheet.show(
                parentFragmentManager,
                groupId,
                BasicUser(
                    user.id,
                    user.name,
                    user.image,
                    user.avatarFrame(),
                    user.profileType(),
                    badge = user.badgeInfo()
                )
            )
        } else {
            if (item.isProfileHidden) {
                return
            }
            Router.toUser(item.message.user.id, from = "aboutMe")
        }
    }

    /**
     * Can be called from outside to re-apply the IME offset. The offset is applied only when the
     * bottom inset is above zero and above the navigation bar height: with a 48 px bar, an inset
     * of 48 changes nothing, while 900 with a 150 px bottom bar gives 750. The activity must be a
     * BaseActivity, or the cast throws.
     */
    fun adjustInputForIme() {
        if (view != null) {
            val activity = requireActivity() as BaseActivity
            val insets = activity.insetsObserver()?.currentInsets()
            val bottom = insets?.bottomInset() ?: 0
            if (bottom > navigationBarHeight() && bottom > 0) {
                binding.chatInputPanel.setBottomOffset((bottom - bottomBarHeight()).coerceAtLeast(0))
            }
        }
    }

    /**
     * Adds the more icon to the top bar only once. Later calls return early, and callers toggle
     * visibility through moreButton.
     */
    private fun ensureMoreButton() {
        if (moreButton != null) {
            return
        }
        val button = binding.appTopBar.addIconButton(
            BaseR.id.appTopBarMore,
            BaseR.drawable.ic_more,
            getColorCompat(BaseR.color.gray_02)
        )
        moreButton = button
        button.contentDescription = getString(WordingR.string.common_more)
        button.setOnClickListener(this)
    }

    /**
     * Does nothing when detached; otherwise PermissionRequester decides how to request the
     * permission through permissionLauncher.
     */
    private fun requestNotificationPermission() {
        val context = context ?: return
        PermissionRequester.request(context, null, permissionLauncher)
    }

    /**
     * Double tap reacts with the first supported reaction type, so supportedTypes must not be
     * empty or first() throws. The second toggleReaction argument is always false here.
     * onReactionClick instead passes whether the user already holds that type. Blocked group input
     * does nothing.
     */
    private fun likeMessage(item: ChatItem.MessageItem) {
        if (isGroupInputBlocked()) {
            return
        }
        val reaction = Reaction(
            messageId = item.message.id,
            type = ReactionEmoji.supportedTypes().first(),
            score = 1,
            extraData = mutableMapOf("url" to ""),
        )
        viewModel.toggleReaction(reaction, false)
    }

    /**
     * In a group chat the sheet gets the group id and the source "group_chat". Otherwise the
     * target is the peer's user id with "private_chat", and the method returns when no peer id is
     * known.
     */
    private fun showAwardSheet() {
        val groupId = viewModel.groupId()
        val targetId = if (!groupId.isNullOrEmpty()) {
            ""
        } else {
            viewModel.reporter.value?.userId ?: return
        }
        AwardsConsumeSheet.show(
            parentFragmentManager,
            TargetType.USER,
            targetId,
            null,
            viewModel.groupId(),
            source = if (!viewModel.groupId().isNullOrEmpty()) "group_chat" else "private_chat"
        )
    }

    /**
     * The menu opens only for messages that are not deleted, when the view model allows a menu,
     * and outside groups or in groups whose input is not blocked. In every other case any open
     * menu is cleared.
     */
    private fun showMessageMenu(item: ChatItem.MessageItem, view: View) {
        if (!item.message.isDeleted() && viewModel.canShowMessageMenu() &&
            (viewModel.chatType.value != ChatType.GROUP || !isGroupInputBlocked())
        ) {
            // Roles are compared against the GroupRole role values. Admins get every moderation
            // item, while moderators get only delete on other users' messages.
            val isAdmin = viewModel.myRole() == GroupRole.Admin.role
            val isMod = viewModel.myRole() == GroupRole.Mod.role
            // listOfNotNull drops the items whose takeIf fails. Translate needs view type 0,
            // report needs a message from someone else, and delete needs your own message or admin
            // or mod rights. Remove and ban need an admin and someone else's message.
            val actions = listOfNotNull(
                ActionPopup.Item(
                    BaseR.id.common_reply,
                    getString(WordingR.string.common_reply),
                    R.drawable.ic_action_comment,
                    getColorCompat(BaseR.color.gray_01),
                    0
                ),
                ActionPopup.Item(
                    BaseR.id.common_copy,
                    getString(WordingR.string.common_copy),
                    R.drawable.ic_action_copy,
                    getColorCompat(BaseR.color.gray_01),
                    dpToPx(1, context)
                ),
                ActionPopup.Item(
                    BaseR.id.common_translate,
                    getString(WordingR.string.chat_action_translate),
                    BaseR.drawable.ic_translate,
                    getColorCompat(BaseR.color.gray_01),
                    dpToPx(1, context)
                ).takeIf { item.viewType == 0 },
                ActionPopup.Item(
                    BaseR.id.common_report,
                    getString(WordingR.string.chat_report_block),
                    BaseR.drawable.ic_flag,
                    getColorCompat(BaseR.color.sematic_error),
                    dpToPx(10, context)
                ).takeIf { !item.isMine },
                ActionPopup.Item(
                    BaseR.id.common_delete,
                    getString(WordingR.string.common_delete),
                    R.drawable.ic_action_delete,
                    getColorCompat(BaseR.color.sematic_error),
                    dpToPx(10, context)
                ).takeIf { item.isMine || isAdmin || isMod },
                ActionPopup.Item(
                    R.id.chat_remove_user,
                    getString(WordingR.string.chat_admin_remove_user),
                    BaseR.drawable.ic_user_remove,
                    getColorCompat(BaseR.color.sematic_error),
                    dpToPx(10, context)
                ).takeIf { isAdmin && !item.isMine },
                ActionPopup.Item(
                    R.id.chat_ban_user,
                    getString(WordingR.string.chat_admin_ban_user),
                    BaseR.drawable.ic_ignore,
                    getColorCompat(BaseR.color.sematic_error),
                    dpToPx(1, context)
                ).takeIf { isAdmin && !item.isMine },
            )
            // Setting actions together with the message id tells the Compose list which message
            // the menu belongs to.
            uiState.value = uiState.value?.copy(actions, item.message.id)
            return
        }
        uiState.value = uiState.value?.copy(null)
    }

    /**
     * Builds the ban overlay once. The group presenter is dismissed, the input is collapsed, and a
     * full-area StateLayout is laid below the top bar. Its empty click listener and 102dp
     * translationZ keep the content under it from being reached.
     */
    private fun showEmptyState() {
        if (emptyStateLayout == null) {
            presenter.dismiss()
            binding.chatInputPanel.collapse()
            val layout = StateLayout(requireContext())
            emptyStateLayout = layout
            layout.setOnClickListener { }
            layout.setBackgroundResource(BaseR.color.window_bg)
            layout.translationZ = dpToPxF(102, requireContext())
            layout.setEmptyGravity(Gravity.CENTER)
            layout.setEmptyBinding { emptyRoot ->
                val emptyView = emptyRoot as EmptyView
                emptyView.setText(getString(WordingR.string.chat_banned_from_group_tip))
                val actionText = getString(WordingR.string.chat_bannnd_from_group_delete_action)
                    .uppercase(Locale.ROOT)
                // The only action on the overlay deletes the channel and quits the group through
                // the view model.
                emptyView.addAction(actionText).setOnClickListener {
                    launchSafely {
                        viewModel.deleteAndQuitGroup()
                    }
                }
            }
            binding.root.addView(layout, ConstraintLayout.LayoutParams(0, 0).apply {
                topToBottom = R.id.appTopBar
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            })
        }
    }

    /**
     * Checks run in a fixed order, and the first match returns: ignored view type, award detail,
     * failed message, link preview, deep link, then image preview. A failed message is resent,
     * unless the channel is unavailable, in which case the not-delivered dialog appears instead.
     */
    private fun onMessageClicked(item: ChatItem.MessageItem) {
        if (item.viewType == 2147483646) {
            return
        }
        if (item.viewType == 5) {
            val award = item.message.awardAttachment()?.award
            if (award != null) {
                AwardDetailDialog(requireContext(), award).show()
            }
            return
        }
        if (item.isFailed) {
            if (viewModel.isChannelUnavailable()) {
                showNotDeliveredDialog()
                return
            }
            viewModel.resendMessage(requireContext(), item)
            return
        }
        // For view type 2 the link preview's ogUrl is routed first and its titleLink second. If
        // the attachment has neither, the method falls through to the image preview step.
        if (item.viewType == 2) {
            val attachment = item.message.attachments.firstOrNull { it.isLinkPreview() }
            if (attachment != null) {
                val ogUrl = attachment.ogUrl
                if (ogUrl != null) {
                    Router.tryRoute(ogUrl)
                    return
                }
                val titleLink = attachment.titleLink
                if (titleLink != null) {
                    Router.tryRoute(titleLink)
                    return
                }
            }
        } else if (item.viewType == 2147483637) {
            val url = item.message.deeplinkUrl() ?: return
            Router.tryRoute(url)
            return
        }
        // runCatching is inline, so the return inside it leaves onMessageClicked once the preview
        // opens. Any exception from building or starting the preview is logged as a warning, not
        // thrown.
        if (!item.message.isDeleted()) {
            runCatching {
                val image = item.message.previewImage()
                if (image != null) {
                    ImagesPreviewActivity.start(
                        requireContext(),
                        null,
                        listOf(image),
                        options = defaultPreviewOptions(),
                        mode = PreviewMode.Default
                    )
                    return
                }
                null
            }.exceptionOrNull()?.logWarning()
        }
    }

    /**
     * Each menu id maps to one view model call. Delete, remove user and ban user first ask for
     * confirmation, and run only when the alert's ok button is pressed.
     */
    private fun onMessageMenuItemClick(action: ActionPopup.Item, item: ChatItem.MessageItem) {
        when (action.id) {
            BaseR.id.common_report -> {
                showReportMessageSheet(item.message)
            }

            BaseR.id.common_copy -> {
                item.message.copyText(requireContext())
            }

            BaseR.id.common_delete -> {
                AppAlert(
                    requireContext(),
                    getString(WordingR.string.chat_delete_msg_alert_title),
                    getString(WordingR.string.chat_delete_msg_alert_content),
                    onClick = { view ->
                        if (view.id == BaseR.id.common_ok) {
                            viewModel.deleteMessage(item.message)
                        }
                    }
                ).setActions(
                    arrayOf(
                        AppAlert.Action(
                            BaseR.id.common_ok,
                            getString(WordingR.string.chat_delete_msg_confirm_text),
                            getColorCompat(BaseR.color.sematic_error)
                        ),
                        AppAlert.cancelAction()
                    ),
                    false
                ).show()
            }

            BaseR.id.common_reply -> {
                viewModel.setReplyMessage(item.message)
            }

            BaseR.id.common_translate -> {
                viewModel.translateMessage(item)
            }

            R.id.chat_remove_user -> {
                AppAlert(
                    requireContext(),
                    getString(WordingR.string.chat_admin_remove_user_alert_title),
                    getString(WordingR.string.chat_admin_remove_user_alert_subtitle),
                    onClick = { view ->
                        if (view.id == BaseR.id.common_ok) {
                            viewModel.removeUser(item.message)
                        }
                    }
                ).setActions(
                    arrayOf(
                        AppAlert.Action(
                            BaseR.id.common_ok,
                            getString(WordingR.string.common_remove),
                            getColorCompat(BaseR.color.sematic_error)
                        ),
                        AppAlert.cancelAction()
                    ),
                    false
                ).show()
            }

            R.id.chat_ban_user -> {
                AppAlert(
                    requireContext(),
                    getString(WordingR.string.chat_admin_ban_user_alert_title),
                    getString(WordingR.string.chat_admin_ban_user_alert_subtitle),
                    onClick = { view ->
                        if (view.id == BaseR.id.common_ok) {
                            viewModel.banUser(item.message)
                        }
                    }
                ).setActions(
                    arrayOf(
                        AppAlert.Action(
                            BaseR.id.common_ok,
                            getString(WordingR.string.common_ban),
                            getColorCompat(BaseR.color.sematic_error)
                        ),
                        AppAlert.cancelAction()
                    ),
                    false
                ).show()
            }
        }
    }

    /**
     * Both buttons use the bubble colour. Only the delete button acts, by deleting the channel; ok
     * just closes the alert.
     */
    private fun showNotDeliveredDialog() {
        val alert = AppAlert(
            requireContext(),
            getString(WordingR.string.chat_message_not_deliverd_title),
            getString(WordingR.string.chat_message_not_deliverd_content),
            onClick = { view ->
                if (view.id == BaseR.id.common_delete) {
                    launchSafely {
                        viewModel.deleteChannel()
                    }
                }
            }
        )
        val bubble = BaseR.color.bubble
        val deleteAction = AppAlert.Action(
            BaseR.id.common_delete,
            getString(WordingR.string.chat_delete_channel),
            getColorCompat(bubble)
        )
        alert.setActions(
            arrayOf(
                deleteAction,
                AppAlert.Action(BaseR.id.common_ok, getString(WordingR.string.common_ok), getColorCompat(bubble))
            ),
            false
        ).show()
    }

    /**
     * The secondary request action declines a received request or withdraws a sent one. For
     * SentReqSupper it sends the super request like the cell tap does, but without the click
     * tracking.
     */
    private fun onRequestActionClick(item: ChatItem.RequestItem) {
        when (item.type) {
            ChatItem.RequestItem.Type.ReceivedReq -> {
                viewModel.declineChatRequest()
            }

            ChatItem.RequestItem.Type.SentReq -> {
                viewModel.withdrawChatRequest()
            }

            ChatItem.RequestItem.Type.SentReqSupper -> {
                val userId = viewModel.groupChannelInfo?.value?.otherUserId
                if (userId != null) {
                    viewModel.sendSuperRequest(userId)
                }
            }
        }
    }

    /**
     * The first item depends on the group channel's muted value: unmute when it is true, mute
     * otherwise. It is followed by report, block and delete. The popup drops down from the tapped
     * view, 12dp lower.
     */
    private fun showChatMenu(view: View) {
        val context = view.context
        val popup = ActionPopup(context)
        val items = buildList {
            if (viewModel.groupChannelInfo?.value?.muted?.value == true) {
                add(
                    ActionPopup.Item(
                        BaseR.id.common_unmute,
                        context.getString(WordingR.string.chat_channel_unmute),
                        R.drawable.ic_unmute,
                        context.resolveColor(BaseR.color.gray_02)
                    )
                )
            } else {
                add(
                    ActionPopup.Item(
                        BaseR.id.common_mute,
                        context.getString(WordingR.string.chat_channel_mute),
                        R.drawable.ic_muet_24,
                        context.resolveColor(BaseR.color.gray_02)
                    )
                )
            }
            add(
                ActionPopup.Item(
                    BaseR.id.common_report,
                    context.getString(WordingR.string.common_report),
                    BaseR.drawable.ic_flag,
                    context.resolveColor(BaseR.color.gray_02),
                    dpToPx(10, context)
                )
            )
            add(
                ActionPopup.Item(
                    BaseR.id.common_block,
                    context.getString(WordingR.string.common_block),
                    BaseR.drawable.ic_ignore,
                    context.resolveColor(BaseR.color.gray_02),
                    dpToPx(1, context)
                )
            )
            add(
                ActionPopup.Item(
                    BaseR.id.common_delete,
                    context.getString(WordingR.string.common_delete),
                    BaseR.drawable.ic_delete_bin,
                    context.resolveColor(BaseR.color.sematic_error),
                    dpToPx(1, context)
                )
            )
        }
        popup.setItems(items, onClick = { clicked ->
            when (clicked.id) {
                BaseR.id.common_block -> {
                    AppAlert(
                        requireContext(),
                        getString(WordingR.string.chat_block_user_alert_confirm_title),
                        getString(WordingR.string.chat_block_user_alert_confirm_content),
                        onClick = { confirm ->
                            if (confirm.id == BaseR.id.common_ok) {
                                viewModel.blockUser()
                            }
                        }
                    ).setActions(
                        arrayOf(
                            AppAlert.Action(
                                BaseR.id.common_ok,
                                getString(WordingR.string.chat_report_block_now),
                                getColorCompat(BaseR.color.sematic_error),
                                true
                            ),
                            AppAlert.cancelAction()
                        ),
                        false
                    ).show()
                }

                BaseR.id.common_report -> {
                    val userId = viewModel.reporter.value?.userId
                    if (userId != null) {
                        ReportRulesPickerSheet.show(parentFragmentManager, TargetType.USER, userId)
                    }
                }

                // Deleting asks for confirmation in a bottom sheet. The delete coroutine is
                // launched and the activity is finished right away, without waiting for the
                // delete. Any error from the job is logged on completion.
                BaseR.id.common_delete -> {
                    val group = BottomAction.ActionGroup(
                        arrayOf<BottomAction.CellItem>(
                            BottomAction.TextCell(0, getString(WordingR.string.profile_story_delete_confirm_title)),
                            BottomAction.ButtonCell(
                                CommonR.id.tvConfirm,
                                getString(WordingR.string.common_continue),
                                textColor = getColorCompat(BaseR.color.sematic_error)
                            )
                        )
                    )
                    val action = BottomAction.create(
                        arrayOf(group, BottomAction.cancelGroup(requireContext())),
                        onClick = { confirm ->
                            if (confirm.id == CommonR.id.tvConfirm) {
                                launchSafely {
                                    viewModel.deleteChannel()
                                }.invokeOnCompletion { error ->
                                    error?.logError()
                                }
                                activity?.finish()
                            }
                        }
                    )
                    BottomAction.show(action, parentFragmentManager)
                }

                BaseR.id.common_mute -> {
                    viewModel.setMuted(true)
                }

                BaseR.id.common_unmute -> {
                    viewModel.setMuted(false)
                }

                R.id.common_disable_translate -> {
                    viewModel.setTranslateEnabled(false)
                }

                R.id.common_enable_translate -> {
                    viewModel.setTranslateEnabled(true)
                }
            }
        }).showAsDropDown(view, yOffset = 12.dp)
    }

    /**
     * The second argument is true when the user's own reactions already include this emoji type.
     * The emoji's url goes into the reaction's extra data.
     */
    private fun onReactionClick(emoji: ReactionEmoji, item: ChatItem.MessageItem) {
        val reaction = Reaction(
            messageId = item.message.id,
            type = emoji.type,
            score = 1,
            extraData = mutableMapOf("url" to emoji.url),
        )
        viewModel.toggleReaction(reaction, item.message.ownReactions.any { it.type == emoji.type })
    }

    /**
     * Logs the prompt in the view model and as an event, then opens coin recharge for the
     * chat-read scene with the item's coin amount.
     */
    private fun onReadReceiptPromptClick(item: ChatItem.ReadReceiptItem) {
        viewModel.trackReadReceiptPrompt(item, "chatRead")
        trackEvent("readReceiptPromptClick")
        Router.showRechargeCoin(RechargeScene.ChatRead.key, item.coins, "chatRead")
    }

    /**
     * These bridges cast list items back to ChatItem subtypes and then call the handlers above. An
     * item of any other runtime type throws ClassCastException.
     */
    internal fun onReadReceipt(item: ChatListItem.Action) = onReadReceiptPromptClick(item as ChatItem.ReadReceiptItem)

    internal fun onConnectionRequest(item: ChatListItem.ConnectionRequest) = onRequestCellClick(item as ChatItem.RequestItem)

    internal fun onReplyRequest(item: ChatListItem.ConnectionRequest) = onRequestActionClick(item as ChatItem.RequestItem)

    internal fun onOptionsClick(item: ChatListItem.Options) = onActionItemClick(item as ChatItem.ActionItem)

    private fun onActionItemClick(item: ChatItem.ActionItem) {
        // Only the RESEND action is handled. Its payload is cast to Message, and the cast throws if
        // the payload is of any other type.
        if (item.action?.code == ChatViewModel.RESEND) {
            val payload = item.action?.payload
            if (payload != null) {
                viewModel.resendFailedMessage(payload as Message)
            }
        }
    }

    /**
     * The sheet carries the report-them text from spannedFeeling. Only the right-hand action
     * disconnects, and the other simply closes the sheet.
     */
    private fun showExitInstantConfirm() {
        InstantActionSheet.show(
            parentFragmentManager,
            getString(WordingR.string.instant_chat_exit_confirm_title),
            getString(WordingR.string.common_cancel),
            getString(WordingR.string.common_disconnect),
            spannedFeeling(),
            true
        ) { clicked ->
            if (clicked.id == R.id.tvRightAction) {
                viewModel.disconnectInstantChat()
            }
        }
    }

    /**
     * Hides the heart view and plays a full-area Lottie overlay below the top bar. When the
     * animation ends, the overlay removes itself from its parent.
     */
    private fun playInstantToFriendAnimation() {
        heartProgressView?.hideAnimated()
        val lottieView = LottieAnimationView(requireContext())
        lottieView.imageAssetsFolder = "instant/images"
        lottieView.setAnimation("instant/instant_to_friend.json")
        binding.root.addView(lottieView, ConstraintLayout.LayoutParams(0, 0).apply {
            topToBottom = R.id.appTopBar
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        lottieView.playAnimation()
        lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                (lottieView.parent as? ViewGroup)?.removeView(lottieView)
            }
        })
    }

    /**
     * On the first call with true it shuffles the prompts, builds the overlay above inputContainer
     * and starts collecting the prompt list. Later calls only sync the panel's prompt flag and the
     * overlay's shown state. Picking a prompt puts its text in the input and hides the overlay.
     */
    private fun setPromptVisible(visible: Boolean) {
        if (visible && promptsView == null) {
            viewModel.shufflePrompts()
            val prompts = ChatPromptsView(requireContext(), viewModel = viewModel)
            prompts.setOnPromptClick { text ->
                binding.chatInputPanel.setText(text)
                binding.chatInputPanel.setPromptActive(false)
                setPromptVisible(false)
            }
            prompts.setOnShuffleClick {
                viewModel.shufflePrompts()
            }
            prompts.setOnSwipeDismiss {
                setPromptVisible(false)
            }
            binding.root.addView(prompts, ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                marginStart = 24.dp
                marginEnd = marginStart
                bottomMargin = 12.dp
                bottomToTop = R.id.inputContainer
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })
            promptsView = prompts
            launchSafely {
                viewModel.prompts.collectLatest { list ->
                    promptsView?.setPrompts(list)
                }
            }
        }
        binding.chatInputPanel.setPromptActive(visible)
        promptsView?.setShown(visible)
    }

    /**
     * After the report succeeds a toast is shown. Outside group chats the activity is also
     * finished.
     */
    private fun showReportMessageSheet(message: Message) {
        val items = arrayOf<BottomAction.CellItem>(
            BottomAction.TextCell(0, getString(WordingR.string.chat_report_confirm_alert_hint)),
            BottomAction.ButtonCell(
                CommonR.id.tvConfirm,
                getString(WordingR.string.chat_report_block),
                textColor = getColorCompat(BaseR.color.sematic_error)
            )
        )
        val groups = arrayOf(
            BottomAction.ActionGroup(items),
            BottomAction.cancelGroup(requireContext())
        )
        val action = BottomAction.create(groups, onClick = { view ->
            if (view.id == CommonR.id.tvConfirm) {
                viewModel.reportMessage(message) {
                    AppToast.showMessage(WordingR.string.message_reported)
                    if (viewModel.chatType.value != ChatType.GROUP) {
                        activity?.finish()
                    }
                }
            }
        })
        BottomAction.show(action, parentFragmentManager)
    }

    /**
     * Declining a request needs a confirm tap in the bottom sheet; cancel leaves the request as it
     * is.
     */
    private fun showReplyDeclineSheet(view: View) {
        val items = arrayOf<BottomAction.CellItem>(
            BottomAction.TextCell(0, getString(WordingR.string.chat_request_decline_alert_hint)),
            BottomAction.ButtonCell(
                CommonR.id.tvConfirm,
                getString(WordingR.string.common_continue),
                textColor = getColorCompat(BaseR.color.sematic_error)
            )
        )
        val groups = arrayOf(
            BottomAction.ActionGroup(items),
            BottomAction.cancelGroup(requireContext())
        )
        val action = BottomAction.create(groups, onClick = { clicked ->
            if (clicked.id == CommonR.id.tvConfirm) {
                viewModel.declineChatRequest()
            }
        })
        BottomAction.show(action, parentFragmentManager)
    }

    /**
     * The safety sheet offers tips, report and block. Block asks for confirmation first, and
     * report needs a known peer id.
     */
    private fun showSafetySheet() {
        val items = arrayOf<BottomAction.CellItem>(
            BottomAction.TextCell(0, getString(WordingR.string.safety_desc)),
            BottomAction.ButtonCell(
                CommonR.id.tvConfirm,
                getString(WordingR.string.safety_tips),
                textColor = getColorCompat(BaseR.color.pbdgreen_04)
            ),
            BottomAction.ButtonCell(
                BaseR.id.common_report,
                getString(WordingR.string.common_report),
                textColor = getColorCompat(BaseR.color.sematic_error)
            ),
            BottomAction.ButtonCell(
                BaseR.id.common_block,
                getString(WordingR.string.common_block),
                textColor = getColorCompat(BaseR.color.sematic_error)
            )
        )
        val groups = arrayOf(
            BottomAction.ActionGroup(items),
            BottomAction.cancelGroup(requireContext())
        )
        val action = BottomAction.create(groups, onClick = { view ->
            when (view?.id) {
                CommonR.id.tvConfirm -> {
                    Router.tryRoute("https://wiki.app.example/link/1011#bkmrk-page-title")
                }

                BaseR.id.common_block -> {
                    AppAlert(
                        requireContext(),
                        getString(WordingR.string.chat_block_user_alert_confirm_title),
                        getString(WordingR.string.chat_block_user_alert_confirm_content),
                        onClick = { confirm ->
                            if (confirm.id == BaseR.id.common_ok) {
                                viewModel.blockUser()
                            }
                        }
                    ).setActions(
                        arrayOf(
                            AppAlert.Action(
                                BaseR.id.common_ok,
                                getString(WordingR.string.chat_report_block_now),
                                getColorCompat(BaseR.color.sematic_error),
                                true
                            ),
                            AppAlert.cancelAction()
                        ),
                        false
                    ).show()
                }

                BaseR.id.common_report -> {
                    val userId = viewModel.reporter.value?.userId
                    if (userId != null) {
                        ReportRulesPickerSheet.show(parentFragmentManager, TargetType.USER, userId)
                    }
                }
            }
        })
        BottomAction.show(action, parentFragmentManager)
    }

    /**
     * Built once and inserted at index 0 of topContainer; tapping it opens the app store. Later
     * calls only make it visible and reset its text.
     */
    private fun showUnsupportedBanner() {
        if (bannerView == null) {
            val tvBanner = PBDTextView(requireContext())
            tvBanner.setBackgroundResource(BaseR.color.content_bg)
            tvBanner.textSize = 16f
            tvBanner.setTextColor(getColorCompat(BaseR.color.pbdgreen_04))
            tvBanner.setFontWeight(500)
            tvBanner.setPadding(20.dp, 12.dp, 20.dp, 12.dp)
            tvBanner.setOnClickListener { clicked ->
                openAppStore(clicked.context)
            }
            bannerView = tvBanner
            binding.topContainer.addView(
                tvBanner,
                0,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
        }
        bannerView!!.visibility = View.VISIBLE
        bannerView!!.setText(WordingR.string.chat_unsupported_banner)
    }

    /**
     * The header shows an expired label only for EXPIRED. Prompts are off in groups and awards are
     * off in instant chats. The when block then sets up the mode for the type, and the code after
     * it runs for every type.
     */
    private fun onChatTypeChanged(type: ChatType) {
        usernameView?.setExtraInfo(if (type == ChatType.EXPIRED) getString(WordingR.string.expired_with_brance) else null)
        binding.chatInputPanel.setPromptEnable(type != ChatType.GROUP)
        binding.chatInputPanel.setAwardEnable(type != ChatType.INSTANT)
        when (type) {
            ChatType.GROUP -> {
                presenter.setup()
            }

            ChatType.INSTANT -> {
                setupInstantChat()
            }

            // An expired chat hides and disables the panel helper and shows the extend bar in
            // place of the input. The bar is built once, padded by the navigation bar height, and
            // enables its button from canExtend.
            ChatType.EXPIRED -> {
                panelHelper?.hide()
                panelHelper?.setEnabled(false)
                var extendBinding = activeExtendBinding
                if (extendBinding == null) {
                    extendBinding = ViewChatActiveExtendBinding.inflate(layoutInflater, binding.inputContainer, false).apply {
                        activeExtendBinding = this
                        btnExtend.applyPressEffect()
                        binding.inputContainer.addView(
                            root,
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        )
                        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, navigationBarHeight())
                        btnExtend.setOnClickListener(this@ChatFragment)
                        launchSafely {
                            viewModel.canExtend
                                .filterNotNull()
                                .onEach { canExtend ->
                                    lifecycle.withStarted {
                                        activeExtendBinding?.btnExtend?.isEnabled = canExtend
                                    }
                                }
                                .catchError()
                                .collect()
                        }
                    }
                }
                extendBinding.root.visibility = View.VISIBLE
                binding.chatInputPanel.visibility = View.GONE
            }

            else -> {
                panelHelper?.setEnabled(true)
                binding.chatInputPanel.visibility = View.VISIBLE
                acceptRequestBinding?.root?.visibility = View.GONE
                activeExtendBinding?.root?.visibility = View.GONE
                if (type == ChatType.REQUEST) {
                    acceptRequestBinding = acceptRequestBinding ?: ViewChatAcceptRequestBinding.inflate(layoutInflater, binding.inputContainer, false).apply {
                        binding.inputContainer.addView(root)
                        listOf(btnAccept, btnNotNow, tvReportRequest).forEach { it.setOnClickListener(this@ChatFragment) }
                    }
                    requestJob?.cancel()
                    requestJob = launchSafely {
                        viewModel.requestState
                            .filterNotNull()
                            .onEach {
                                lifecycle.withStarted {
                                    acceptRequestBinding?.root?.visibility = View.VISIBLE
                                }
                            }
                            .catchError()
                            .collect()
                    }
                }
            }
        }
        // Leaving the instant type stops the countdown job, hides the instant-only views (the
        // heart view stays when the intent gives a heart progress) and detaches the timer and
        // progress observers. This prevents stale instant updates from reaching a non-instant chat.
        if (type != ChatType.INSTANT) {
            timerJob?.cancel()
            disconnectView?.visibility = View.GONE
            if (viewModel.chatIntentData?.heartProgress == null) heartProgressView?.visibility = View.GONE
            InstantChatManager.timer.removeObservers(viewLifecycleOwner)
            InstantChatManager.progress.removeObservers(viewLifecycleOwner)
        }
        // The bottom flag is true only for a request chat in the "revised_bottom_panel" experiment
        // whose user has not been awarded yet.
        inputState.value = inputState.value?.copy(
            type == ChatType.REQUEST &&
                viewModel.bottomPanelExperiment() == "revised_bottom_panel" &&
                !viewModel.selfAwarded()
        )
        // The more menu is shown for every type except group and instant. It is created on first
        // need and hidden for those two.
        if (type != ChatType.GROUP && type != ChatType.INSTANT) {
            ensureMoreButton()
            moreButton?.visibility = View.VISIBLE
        } else {
            moreButton?.visibility = View.GONE
        }
    }

    /**
     * The counter is reset to 0 through the block handed to AppPrefs.dayValid, then read and
     * stored back one higher. Every entry into the chat screen adds one.
     */
    private fun updateEnterCount() {
        AppPrefs.dayValid("enterChatTimes") {
            AppPrefs.putInt("enterChatTimes", 0)
        }
        AppPrefs.putInt("enterChatTimes", AppPrefs.getInt("enterChatTimes") + 1)
    }

    /**
     * Builds the uneasy-feeling line with a trailing link styled at weight 600 in green. Tapping
     * the link opens an instant-chat report for the current channel's other user, and does nothing
     * when that id is unknown.
     */
    private fun spannedFeeling(): SpannedString {
        val builder = PBDTextView.StyledBuilder(style = {})
        builder.append(getString(WordingR.string.instant_chat_feeling_uneasy))
        builder.append(" ")
        val reportSpan = RouterURLSpan("", { _: String ->
            val userId = viewModel.currentChannel()?.otherUserId
            if (userId != null) {
                ReportRulesPickerSheet.show(parentFragmentManager, TargetType.INSTANT_CHAT, userId)
            }
        })
        val typeface = typefaceWithWeight(Typeface.DEFAULT, 600, false)
        val highlightSpan = TypefaceColorSpan(typeface, getColorCompat(BaseR.color.pbdgreen_04))
        builder.inSpans(reportSpan, highlightSpan) {
            append(getString(WordingR.string.instant_chat_report_them))
        }
        return SpannedString(builder)
    }

    /**
     * Scrolls, and marks the chat read, only when the unread scroll button is not visible.
     */
    private fun scrollToBottomIfIdle() {
        if (binding.unreadScrollView.visibility != View.VISIBLE) {
            scrollToBottom()
        }
    }

    private fun dismissMessageMenu() {
        uiState.value = uiState.value?.copy(null)
    }

    /**
     * The measured height of the activity's bottom bar, or 0 when the activity is not a
     * BaseActivity or has no bar. The keyboard offset formulas subtract it.
     */
    private fun bottomBarHeight(): Int {
        val baseActivity = activity as? BaseActivity
        return baseActivity?.bottomBar()?.measuredHeight ?: 0
    }
}
