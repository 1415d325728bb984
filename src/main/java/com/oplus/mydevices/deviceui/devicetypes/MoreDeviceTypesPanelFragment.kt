/*
 * Shows a bottom-sheet panel of device-type cards, where each card either starts another screen
 * through an intent or opens a tips dialog. onCreate builds the view model and asks it to refresh.
 * initView then inflates the binding, subscribes to the view model's card visibility, flow order
 * and tablet flags, and schedules refreshViews once the cards have been laid out. refreshViews
 * also runs after each configuration change: it widens the top margin when a header text wraps to
 * two lines, and it gives paired or grouped cards the same height based on the line count of their
 * descriptions. Only one dialog is kept in dialog at a time; it is released before each new one is
 * shown and when the view is destroyed.
 */
package com.oplus.mydevices.deviceui.devicetypes

import app.core.AlertDialogBuilder
import app.core.AppUtils
import app.core.ClickableText
import app.core.ColorUtils
import app.core.ComponentUtils
import app.core.DarkModeUtils
import shared.DeviceTypesPanelBinding
import androidx.core.view.ViewCompat
import app.core.Logger2
import app.core.ThemeHelper
import app.core.ViewVisibilityUtils

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics

/**
 * Lifecycle order matters here. viewModel is set in onCreate and must exist before initView
 * subscribes to it. Within initView, initToolbar must create the binding before any later step
 * reads binding.
 */
class MoreDeviceTypesPanelFragment : COUIPanelFragment() {

    companion object {
        private const val TAG: String = "MoreDeviceTypesPanelFragment"
        /**
         * refreshViews adds the top margin only when a header text has exactly this many lines;
         * one or three lines leave the margin unchanged.
         */
        private const val LINE_COUNT = 2
        /**
         * Compared, by exact float equality, with the cancel button's text size after it is
         * converted from pixels to dp in initToolbar.
         */
        private const val DEFAULT_DESIRED_TEXT_SIZE_DP = 15.927602f
        /**
         * In dp; ClickableText.dpToPx converts it to pixels before it is set as the content's top
         * margin.
         */
        private const val TOP_MARGIN = 60
        /**
         * Milliseconds to wait after a configuration change before refreshViews runs; a newer
         * change inside this window cancels the older pending refresh.
         */
        private const val DELAY_TIME = 100L
        /**
         * Given to the flow helper on tablets as its wrap limit, so each wrapped line holds at
         * most three cards.
         */
        private const val FLOW_ELEMENTS = 3
        /**
         * Sent as the from extra of the intent built in jumpToBindIphone.
         */
        private const val JUMP_TO_IPHONE = 3
    }

    /**
     * True exactly when DevicePropUtils.isHfpCommSharedSupported returns false. It is computed on
     * first read and then fixed for the fragment's life, so refresh, getLayoutIconIds,
     * getDeviceTypeIds and alignPhoneCards all see the same flag.
     */
    private val useNoIphone: Boolean by lazy {
        if (!DevicePropUtils.isHfpCommSharedSupported(BaseApplication.context)) {
            true
        } else {
            false
        }
    }

    /**
     * Set in onCreate; observeViewModel and the layout methods read it, so onCreate must run
     * before initView.
     */
    private lateinit var viewModel: MoreDeviceTypesPanelViewModel
    /**
     * The one tips dialog this fragment tracks; each show method calls releaseDialog first and
     * then stores its new dialog here.
     */
    private var dialog: AlertDialog? = null
    /**
     * Dark-mode state seen at initView or at the last configuration change; a mismatch in
     * onConfigurationChanged dismisses the open dialog.
     */
    private var mOldDarkMode = false
    private var _binding: DeviceTypesPanelBinding? = null
    /**
     * Unwraps _binding with !!, so any read after onDestroyView clears it throws a
     * NullPointerException; callers that may run late check isAdded and view first.
     */
    private val binding: DeviceTypesPanelBinding get() = _binding!!
    /**
     * Captured in onCreate and used as the base context of every dialog's ContextThemeWrapper.
     */
    private var mActivity: Activity? = null
    /**
     * Handle of the delayed refresh posted on binding.flow, kept so that a later configuration
     * change or onDestroyView can remove it before it runs.
     */
    private var pendingRefreshRunnable: Runnable? = null
    /**
     * Created lazily on the first cancel click; it may be null, so it is only called through ?.
     */
    private val blueStatistics: BlueStatistics? by lazy {
        Statistics.create(BlueStatistics::class.java)
    }

    override fun initView(view: View?) {
        view?.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.background_color))
        // Records the starting dark mode so onConfigurationChanged can detect a switch.
        mOldDarkMode = DarkModeUtils.isDarkMode(getContext())
        // Must run first: it inflates and attaches the binding that every following step reads.
        initToolbar()
        observeViewModel()
        doOnLayout()
        // dragView belongs to the panel base class; INVISIBLE hides it but keeps its space in the
        // layout.
        dragView.visibility = View.INVISIBLE
        initOnListener()
        initOnBackKeyListener()
    }

    private fun initToolbar() {
        val inflater = LayoutInflater.from(context)
        // Inflated without attaching, then added explicitly to the panel's content view;
        // contentView is cast to ViewGroup, and the cast throws if it is anything else.
        _binding = DeviceTypesPanelBinding.inflate(inflater, contentView as ViewGroup, false)
        (contentView as ViewGroup).addView(binding.root)
        ViewVisibilityUtils.adjust(binding.btnCancel)
        // Pick the title text size depending on whether the current size matches the default one
        val currentTextSizeDp = binding.btnCancel.textSize / resources.displayMetrics.density
        // textSize is in pixels, so dividing by density gives dp. Example: at density 2.0, a 30 px
        // size reads as 15 dp, which is not equal to DEFAULT_DESIRED_TEXT_SIZE_DP and selects the
        // month dimension.
        val unifiedTextSize = if (currentTextSizeDp == DEFAULT_DESIRED_TEXT_SIZE_DP) {
            resources.getDimension(R.dimen.more_device_option_title_text_size)
        } else {
            resources.getDimension(R.dimen.more_device_option_title_month_text_size)
        }
        // getDimension already returns pixels, so the unit must be COMPLEX_UNIT_PX; any other unit
        // would scale the value a second time.
        binding.btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, unifiedTextSize)
    }

    private fun doOnLayout() {
        // itemTv serves as the layout probe, because refreshViews reads line counts and heights
        // that only hold after layout.
        val payCard = binding.itemTv
        // If the probe is not laid out yet, or a layout is pending, wait for the next layout pass
        // instead of refreshing now.
        if (!ViewCompat.isLaidOut(payCard) || payCard.isLayoutRequested) {
            payCard.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed on the first call, so the refresh is scheduled once rather than on
                    // every later layout.
                    view.removeOnLayoutChangeListener(this)
                    // The view may be destroyed between registering the listener and this
                    // callback; the check keeps a cleared binding from being read.
                    if (isAdded && getView() != null) {
                        // Posted to run on a later message-loop turn, not inside the layout
                        // callback itself.
                        binding.flow.post(RefreshRunnable(this@MoreDeviceTypesPanelFragment))
                    }
                }
            })
        } else {
            // Already laid out: schedule the refresh straight away, still through post.
            if (isAdded && view != null) {
                binding.flow.post(RefreshRunnable(this))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        // Scoped to this fragment's ViewModelStore.
        viewModel = ViewModelProvider(this)[MoreDeviceTypesPanelViewModel::class.java]
        // Called before the view exists; its results reach the cards only through the observers
        // that observeViewModel subscribes later.
        viewModel.refresh(useNoIphone)
    }

    private fun initOnBackKeyListener() {
        // Only logs the back key on release; returning false leaves the event to the dialog's
        // default handling.
        setDialogOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                Logger2.i(TAG, "KEYCODE_BACK finish")
            }
            false
        }
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and never write
        // into a cleared binding.
        viewModel.deviceVisibility.observe(viewLifecycleOwner) { visibility ->
            applyDeviceVisibility(visibility)
        }
        // A false value does nothing, and the flow keeps its current order.
        viewModel.compactMode.observe(viewLifecycleOwner) { compact ->
            if (compact) updateFlowLayoutOrder()
        }
        // A false value leaves the phone layout in place.
        viewModel.tabletMode.observe(viewLifecycleOwner) { isTablet ->
            if (isTablet) setupTabletLayout()
        }
    }

    fun refreshViews() {
        // Can be reached from posted runnables after the view is gone, and returns early in that
        // case.
        if (!isAdded || view == null) return

        with(binding) {
            // If either header wraps to exactly two lines, the content is pushed to 60 dp from the
            // top; otherwise the margin from the layout file is kept.
            if (btnCancel.lineCount == LINE_COUNT || textTitle.lineCount == LINE_COUNT) {
                // The parent is assumed to be a ConstraintLayout; the params are changed and then
                // reassigned so the view lays out again.
                val params = (layoutContent.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = ClickableText.dpToPx(BaseApplication.context, TOP_MARGIN)
                }
                layoutContent.layoutParams = params
            }
        }

        // Tablets equalise all listed cards as one group, while phones align cards two by two.
        if (DevicePropUtils.isTabletDevice()) {
            alignTabletCards()
        } else {
            alignPhoneCards()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger2.d(TAG, "onConfigurationChanged")
        val newDarkMode = DarkModeUtils.isDarkMode(getContext())
        if (newDarkMode != mOldDarkMode) {
            Logger2.d(TAG, "fragment onConfigurationChanged newDarkMode $newDarkMode")
            // A dark-mode switch dismisses and forgets the open dialog; any dialog opened later is
            // built with the current theme.
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
            }
            mOldDarkMode = newDarkMode
        }
        // Debounce: any refresh still pending is removed first. Example: changes at 0 ms and 60 ms
        // produce one refresh, at about 160 ms.
        pendingRefreshRunnable?.let { binding.flow.removeCallbacks(it) }
        pendingRefreshRunnable = Runnable {
            if (isAdded && view != null) {
                refreshViews()
            }
        }
        // The runnable re-checks isAdded and view, because the fragment may have lost its view by
        // the time the delay ends.
        binding.flow.postDelayed(pendingRefreshRunnable, DELAY_TIME)

        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroyView() {
        // Dismisses the tracked dialog before the view goes away.
        releaseDialog()
        // Must come before _binding is cleared, because removeCallbacks is reached through
        // binding.flow.
        pendingRefreshRunnable?.let { binding.flow.removeCallbacks(it) }
        pendingRefreshRunnable = null
        _binding = null
        super.onDestroyView()
    }

    /**
     * Posted by doOnLayout. Its reference is not stored, so onDestroyView cannot remove it; the
     * check in run keeps it from touching a destroyed view.
     */
    private class RefreshRunnable(private val fragment: MoreDeviceTypesPanelFragment) : Runnable {
        override fun run() {
            if (fragment.isAdded && fragment.view != null) {
                fragment.refreshViews()
            }
        }
    }

    private fun updateFlowLayoutOrder() {
        // Replaces the ids the flow helper arranges, which sets the visual order of the cards from
        // the view model's list.
        binding.flow.referencedIds = viewModel.getLayoutIconIds(useNoIphone)
    }

    private fun alignPhoneCards() {
        with(binding) {
            // Pad and mac always form a pair.
            alignByLineCount(textPadDec, itemPad, textMacDec, itemMac)
            // When the iphone card is in use and the device is not ability level 2, the pairing
            // depends on the flavor; otherwise tv pairs with watch.
            if (!useNoIphone && !DevicePropUtils.isAbilityLevel2()) {
                if (!FlavorUtils.isDomestic()) {
                    // Non-domestic flavor: iphone pairs with tv, and watch and car are not aligned
                    // here.
                    alignByLineCount(textIphoneDec, itemIphone, textTvDec, itemTv)
                } else {
                    // Domestic flavor: iphone pairs with watch, then tv pairs with car.
                    alignByLineCount(textIphoneDec, itemIphone, textWatchDec, itemWatch)
                    alignByLineCount(textTvDec, itemTv, textCarDec, itemCar)
                }
            } else {
                alignByLineCount(textTvDec, itemTv, textWatchDec, itemWatch)
            }
        }
    }

    private fun alignByLineCount(textView: TextView, layout: ConstraintLayout, textView2: TextView, layout2: ConstraintLayout) {
        // The card whose description has more lines becomes the height source, and ties go to the
        // first card. Example: 3 lines against 2 gives layout2 the height of layout; 2 against 3
        // gives layout the height of layout2.
        val p: Pair<ConstraintLayout, ConstraintLayout> =
            if (textView.lineCount >= textView2.lineCount) layout to layout2 else layout2 to layout
        setLayoutParams(p.first, p.second)
    }

    // Gives every listed card the height of the card whose description has the most lines
    private fun alignTabletCards() {
        // Maps each id from the view model to its description and card. Ids other than pad, mac,
        // iphone and tv have no mapping here and are dropped.
        val visibleCards = viewModel.getDeviceTypeIds(useNoIphone).mapNotNull { id ->
            val textView: TextView? = when (id) {
                R.id.pad_device_id_layout -> binding.textPadDec
                R.id.mac_device_id_layout -> binding.textMacDec
                R.id.iphone_device_id_layout -> binding.textIphoneDec
                R.id.tv_device_id_layout -> binding.textTvDec
                else -> null
            }
            val layout: ConstraintLayout? = when (id) {
                R.id.pad_device_id_layout -> binding.itemPad
                R.id.mac_device_id_layout -> binding.itemMac
                R.id.iphone_device_id_layout -> binding.itemIphone
                R.id.tv_device_id_layout -> binding.itemTv
                else -> null
            }
            if (textView != null && layout != null) {
                textView.lineCount to layout
            } else {
                null
            }
        }

        // maxByOrNull returns the first entry with the most lines, or null for an empty list, in
        // which case nothing changes. Example: pad 2, mac 3 and tv 3 lines make mac the source,
        // and pad and tv take its height.
        visibleCards.maxByOrNull { it.first }?.second?.let { maxLayout ->
            visibleCards.filter { it.second != maxLayout }.forEach {
                setLayoutParams(maxLayout, it.second)
            }
        }
    }

    private fun applyDeviceVisibility(visibility: MoreDeviceTypesPanelViewModel.DeviceVisibility) {
        with(binding) {
            // Each of the eleven cards takes the visibility value from the view model as given.
            itemPad.visibility = visibility.padVisibility
            itemMac.visibility = visibility.macVisibility
            itemIphone.visibility = visibility.iphoneVisibility
            itemTv.visibility = visibility.tvVisibility
            itemWatch.visibility = visibility.watchVisibility
            itemCar.visibility = visibility.carVisibility
            itemHeadset.visibility = visibility.headsetVisibility
            itemHealth.visibility = visibility.healthVisibility
            itemSmartHome.visibility = visibility.smartHomeVisibility
            itemPen.visibility = visibility.penVisibility
            itemKeyboard.visibility = visibility.keyboardVisibility
        }
    }

    private fun initOnListener() {
        with(binding) {
            btnCancel.setOnClickListener {
                // Reports the close with click_type 1 before dismissing.
                blueStatistics?.clickCloseDetail(mapOf("click_type" to "1"))
                Logger2.i(TAG, "menu -> cancel")
                // Only forgets the stored dialog; it is not dismissed on this path.
                dialog = null
                dismissPanel()
            }
            itemCar.setOnClickListener {
                // The fast-click guard only blocks the intent; the panel is dismissed on every
                // click.
                if(!ClickableText.isFastClick()) {
                    val intent = Intent("oplus.intent.action.CARCONNECT_SETTINGS")
                    intent.putExtra("pageSource", "com.oplus.mydevices.car")
                    context?.let { ComponentUtils.startActivitySafe(it, intent) }
                }
                dismissPanel()
            }
            itemPad.setOnClickListener {
                // The discover page receives a different search type on tablets than on phones.
                if (DevicePropUtils.isTabletDevice()) {
                    jumpToDiscoverPage(8)
                } else {
                    jumpToDiscoverPage(10)
                }
                dismissPanel()
            }
            itemMac.setOnClickListener {
                // jumpToDiscoverPage applies its own fast-click guard, so the panel closes even
                // when the jump is skipped.
                jumpToDiscoverPage(6)
                dismissPanel()
            }
            itemTv.setOnClickListener {
                jumpToDiscoverPage(5)
                dismissPanel()
            }
            itemHeadset.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    // The flavor chooses between the two headset dialogs, and opening either one
                    // leaves the panel open.
                    if (!FlavorUtils.isDomestic()) {
                        showExportHeadsetDialog()
                    } else {
                        showHeadsetDialog()
                    }
                }
            }
            itemHealth.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    showHealthDialog(false)
                }
            }
            itemSmartHome.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    showSmartHomeDialog()
                }
            }
            itemPen.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    // The tablet flag decides both the tips text and whether the dialog offers a
                    // Bluetooth-settings button.
                    showPenDialog(isTablet = DevicePropUtils.isTabletDevice())
                }
            }
            itemKeyboard.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    // Fold devices get a separate layout with no text filled in at runtime.
                    if (DevicePropUtils.isFoldDevice()) {
                        showFoldScreenKeyWordDialog()
                    } else {
                        showKeyboardDialog()
                    }
                }
            }
            itemIphone.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    // The panel stays open after this jump.
                    jumpToBindIphone()
                }
            }
            itemWatch.setOnClickListener {
                if (!ClickableText.isFastClick()) {
                    // The watch card reuses the health dialog with isWatch true, which can only
                    // change the content text.
                    showHealthDialog(true)
                }
            }
        }
    }

    private fun jumpToDiscoverPage(clickTypes: Int) {
        Logger2.d(TAG, "jumpToDiscoverPage")
        // Fast repeated clicks are logged and skip the launch.
        if (!ClickableText.isFastClick()) {
            val intent = Intent("com.oplus.linker.action.NEW_SHOW_DEVICE_DISCOVERY")
            // The card's type code is passed as the search_device_type extra.
            intent.putExtra("search_device_type", clickTypes)
            context?.let { ComponentUtils.startActivitySafe(it, intent) }
        } else {
            Logger2.w(TAG, "click discover button too frequently")
        }
    }

    private fun showExportHeadsetDialog() {
        // Dismisses any earlier dialog, so only one is ever tracked in dialog.
        releaseDialog()
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        // Inflated with the fragment's context rather than the themed one, and without a parent
        // because the dialog attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.coui_dialog_layout_pair, null)
        // Inside apply, context is the TextView's own context while getString resolves to the
        // fragment; each step text is a formatted string resource.
        view.findViewById<TextView>(R.id.knowledge_point_search_bluetooth).apply {
            text = context.getString(R.string.headset_search_bluetooth, getString(R.string.headset_with_kind_global))
        }
        view.findViewById<TextView>(R.id.knowledge_point_search_bluetooth_headset).apply {
            text = context.getString(R.string.headset_search_bluetooth_headset)
        }
        view.findViewById<TextView>(R.id.knowledge_point_pair_model).apply {
            text = context.getString(R.string.headset_pair_model, getString(R.string.headset_pair_model_name))
        }
        view.findViewById<TextView>(R.id.knowledge_pair_headset).apply {
            text = context.getString(R.string.headset_headphones_waiting_pairing)
        }
        view.findViewById<TextView>(R.id.knowledge_point_connect_sound).apply {
            text = context.getString(R.string.headset_headphones_pairing, getString(R.string.headset_system_name))
        }
        view.findViewById<TextView>(R.id.knowledge_point_switched_over_headset).apply {
            val bluetoothText = getString(R.string.bluetooth)
            text = context.getString(R.string.headset_switched_over_headset, bluetoothText)
            // Only the Bluetooth word is clickable; tapping it opens the system Bluetooth settings
            // and closes the panel.
            ClickableText.clickable(context, bluetoothText, this) {
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                ComponentUtils.startActivitySafe(context, intent)
                dismissPanel()
            }
        }
        // Applied to the themed context before the builder reads it.
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setDialogTitle(R.string.headset_title)
            .setView(view)
            .setNegativeButton(R.string.headset_knew) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showHeadsetDialog() {
        releaseDialog()
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        val view = LayoutInflater.from(context).inflate(R.layout.coui_dialog_layout_pair, null)

        if (DevicePropUtils.isTabletDevice()) {
            // Tablets hide the first step row.
            view.findViewById<LinearLayout>(R.id.ll_item1).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.knowledge_point_switched_over_headset).apply {
            // The app name becomes the link: tapping it opens the companion app if it is
            // installed, or its store page otherwise, and then closes the panel.
            val linkingPhoneText = getString(R.string.link_app_name)
            text = context.getString(R.string.headset_connect_by_app, linkingPhoneText)
            ClickableText.clickable(context, linkingPhoneText, this) {
                val linkAppPackage = "com.realme.linkcn"
                if (AppUtils.isAppInstalled(BaseApplication.context, linkAppPackage)) {
                    val intent = Intent("com.realme.iot.ACTION_LOGIN").setPackage(linkAppPackage)
                    // Passes the device model to the app as my_device_key_name.
                    intent.putExtra("my_device_key_name", Build.MODEL)
                    context?.let {
                        ComponentUtils.startActivitySafe(it, intent)
                    }
                } else {
                    // The store page is opened through the market scheme with NEW_TASK and
                    // CLEAR_TOP.
                    val linkIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$linkAppPackage"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context?.let {
                        ComponentUtils.startActivitySafe(it, linkIntent)
                    }
                }
                dismissPanel()
            }
        }
        view.findViewById<TextView>(R.id.knowledge_pair_headset).apply {
            val secondOperationText = getString(R.string.bluetooth)
            text = context.getString(R.string.headset_switched_over_headset, secondOperationText)
            ClickableText.clickable(context, secondOperationText, this) {
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                ComponentUtils.startActivitySafe(context, intent)
                dismissPanel()
            }
        }
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setDialogTitle(R.string.headset_title)
            .setView(view)
            .setNegativeButton(R.string.headset_knew) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showHealthDialog(isWatch: Boolean) {
        releaseDialog()
        // The same OS-name string is formatted into both the title and the content.
        val osName = getString(R.string.watch_health_board_os_name)

        val view = LayoutInflater.from(context).inflate(R.layout.device_types_panel_use_tips_alter_dialog_layout, null).apply {
            findViewById<ImageView>(R.id.use_tips_top_icon).setImageResource(R.drawable.device_types_panel_health_board_ic)
            findViewById<TextView>(R.id.tipsTitle).text = getString(R.string.health_board_title, osName)
            findViewById<TextView>(R.id.tipsContent).text =
                if (APPFeatureUtils.isInterconnectAwSupported(context) && isWatch) {
                    getString(R.string.watch_health_board_content, osName)
                } else {
                    getString(R.string.health_board_content, osName)
                }
        }

        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setView(view)
            .setPositiveButton(R.string.health_board_install) { dialogInterface, _ ->
                val healthPackage = "com.heytap.health"
                // If the app is installed it is opened through a deep-link URI; otherwise its
                // store page opens. In both cases the panel and the dialog then close.
                if (AppUtils.isAppInstalled(BaseApplication.context, healthPackage)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("healthap://app/path=100?tab=3&extra_launch_type=7"))
                    context?.let { ComponentUtils.startActivitySafe(it, intent) }
                } else {
                    val installIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$healthPackage"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context?.let { ComponentUtils.startActivitySafe(it, installIntent) }
                }
                dismissPanel()
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel_text) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }

    private fun showKeyboardDialog() {
        releaseDialog()

        val view = LayoutInflater.from(context).inflate(R.layout.device_types_panel_use_tips_alter_dialog_layout, null).apply {
            // The keyboard tips show no icon.
            findViewById<ImageView>(R.id.use_tips_top_icon).visibility = View.GONE
            findViewById<TextView>(R.id.tipsTitle).text = getString(R.string.keyboard_name)
            findViewById<TextView>(R.id.tipsContent).text = getString(R.string.keyboard_content)
        }
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setView(view)
            .setNegativeButton(R.string.headset_knew) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    private fun showFoldScreenKeyWordDialog() {
        releaseDialog()
        // This layout carries its own content, and nothing is filled in here.
        val view = LayoutInflater.from(context).inflate(R.layout.device_types_panel_use_tips_alter_dialog_foldscreen_keyboard_layout, null)
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setView(view)
            .setNegativeButton(R.string.headset_knew) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    private fun showPenDialog(isTablet: Boolean) {
        releaseDialog()

        val view = LayoutInflater.from(context).inflate(R.layout.device_types_panel_use_tips_alter_dialog_layout, null).apply {
            findViewById<ImageView>(R.id.use_tips_top_icon).visibility = View.GONE
            findViewById<TextView>(R.id.tipsTitle).text = getString(R.string.pen_name)
            findViewById<TextView>(R.id.tipsContent).text =
                if (!isTablet) getString(R.string.pen_feature) else getString(R.string.pen_feature_tablet)
        }
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        ThemeHelper.getInstance().applyTheme(themedContext)

        // Phones get an action button that opens Bluetooth settings and closes the panel, while
        // tablets get only an acknowledgement button.
        val builder = if (!isTablet) {
            AlertDialogBuilder(themedContext)
                .setView(view)
                .setPositiveButton(R.string.health_board_install) { dialogInterface, _ ->
                    val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    context?.let { ComponentUtils.startActivitySafe(it, intent) }
                    dismissPanel()
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.dialog_cancel_text) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
        } else {
            AlertDialogBuilder(themedContext)
                .setView(view)
                .setNegativeButton(R.string.headset_knew) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
        }
        // show builds and displays the dialog; the result is stored so releaseDialog and
        // configuration changes can dismiss it.
        dialog = builder.show()
    }

    private fun showSmartHomeDialog() {
        releaseDialog()

        val view = LayoutInflater.from(context).inflate(R.layout.device_types_panel_use_tips_alter_dialog_layout, null).apply {
            findViewById<ImageView>(R.id.use_tips_top_icon).setImageResource(R.drawable.ic_smart_home)
            findViewById<TextView>(R.id.tipsTitle).text = getString(R.string.smarthome_name)
            findViewById<TextView>(R.id.tipsContent).text = getString(R.string.smarthome_feature)
        }
        val themedContext = ContextThemeWrapper(mActivity, R.style.DeviceAlterDialogTheme)
        ThemeHelper.getInstance().applyTheme(themedContext)
        dialog = AlertDialogBuilder(themedContext)
            .setView(view)
            .setPositiveButton(R.string.health_board_install) { dialogInterface, _ ->
                val smartHomePackage = "com.heytap.smarthome"
                if (AppUtils.isAppInstalled(BaseApplication.context, smartHomePackage)) {
                    // If the app is installed, its launcher activity is started explicitly with
                    // NEW_TASK and CLEAR_TASK; otherwise its store page opens.
                    val intent = Intent()
                        .setClassName(smartHomePackage, "com.heytap.smarthome.LauncherActivity")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context?.let { ComponentUtils.startActivitySafe(it, intent) }
                } else {
                    val installIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$smartHomePackage"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context?.let { ComponentUtils.startActivitySafe(it, installIntent) }
                }
                dismissPanel()
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.dialog_cancel_text) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .show()
    }

    private fun jumpToBindIphone() {
        // No fast-click guard here; the click listener supplies it.
        val intent = Intent("com.oplus.linker.action.Bind_iPhone_Notice")
        intent.putExtra("from", JUMP_TO_IPHONE)
        context?.let { ComponentUtils.startActivitySafe(it, intent) }
    }

    private fun releaseDialog() {
        // Dismisses only a showing dialog, but always drops the reference, so the next show method
        // starts from an empty slot.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    private fun setLayoutParams(layout1: ConstraintLayout, layout2: ConstraintLayout) {
        (layout2.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Copies the source card's current pixel height, which is 0 if the source has not been
            // laid out yet; doOnLayout posts the refresh only after layout.
            height = layout1.height
            // Reassigning the params requests a new layout, so the new height takes effect.
            layout2.layoutParams = this
        }
    }

    private fun setupTabletLayout() {
        with(binding) {
            // Tablet layout: at most three cards per wrapped line, the order reloaded from the
            // view model, and the tablet slot reused with the pen icon and label.
            flow.setMaxElementsWrap(FLOW_ELEMENTS)
            updateFlowLayoutOrder()
            imageTabletSlot.setImageResource(R.drawable.ic_pen)
            textTabletSlot.setText(R.string.project_name_pen)
        }
    }

    fun dismissPanel() {
        Logger2.i(TAG, "dismissPanel")
        // Closes the whole bottom sheet through the parent fragment; if the parent is not a
        // COUIBottomSheetDialogFragment, the safe cast yields null and nothing happens.
        val dialogFragment = parentFragment
        with(dialogFragment as? COUIBottomSheetDialogFragment) {
            this?.dismiss()
        }
    }
}
