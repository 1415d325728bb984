/*
 * Shows a bottom-sheet panel of device-category tiles, picks which tiles appear from device and
 * build-flavor checks, and routes each tap either to an external activity launch or to an alert
 * dialog. initView sets it up in a fixed order: initToolbar inflates the toolbar and binds every
 * lateinit view field, initDeviceType hides or reveals tiles, doOnLayout schedules refreshViews
 * after layout, and listeners are attached last. refreshViews copies the height of the tile whose
 * text wraps to the most lines onto the tiles beside it, after first layout and again after each
 * configuration change. Each dialog is kept in one shared field so a dark-mode change can dismiss
 * it, and confirm or link actions close the parent bottom sheet through dismissPanel.
 */
package com.oplus.mydevices.deviceui.devicetypes

import app.core.ThemeHelper
import app.core.AlertDialogBuilder
import app.core.AppLogger
import app.ColorUtil
import app.DeviceSubTabManager
import app.core.ThemeUtils
import app.PackageUtil
import app.R
import app.dpToPx
import app.isTooFrequent
import app.launch
import app.markAsHeading
import app.setLinkText

import android.app.Activity
import android.content.Context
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
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics

/**
 * Panel content hosted inside a COUIBottomSheetDialogFragment; it has no arguments and reads all
 * its decisions from DevicePropUtils, FlavorUtils and the installed packages at view creation.
 */
@Suppress("DEPRECATION")
class MoreDeviceTypesPanelTwoFragment : COUIPanelFragment() {

    /**
     * Captured in onCreate and used as the base context for every dialog's ContextThemeWrapper.
     */
    private var mActivity: Activity? = null

    private var mContext: Context? = null

    /**
     * Dark-mode state last seen, compared in onConfigurationChanged so the open dialog is dropped
     * only when the mode actually flips.
     */
    private var mOldDarkMode = false

    private var mConfiguration: Configuration? = null

    private lateinit var closeView: TextView

    private lateinit var titleView: TextView

    private lateinit var mContainerView: View

    private lateinit var mContainerHeadset: ConstraintLayout

    private lateinit var mContainerHealth: ConstraintLayout

    private lateinit var mContainerSmartHome: ConstraintLayout

    private lateinit var mContainerPen: ConstraintLayout

    private lateinit var mContainerIphone: ConstraintLayout

    private lateinit var mContainerWatch: ConstraintLayout

    private lateinit var mContainerCar: ConstraintLayout

    private lateinit var mContainerKeyboard: ConstraintLayout

    private lateinit var mContainerPad: ConstraintLayout

    private lateinit var mContainerPc: ConstraintLayout

    private lateinit var mContainerTv: ConstraintLayout

    private lateinit var scrollview: NestedScrollView

    private lateinit var flowLayout: Flow

    private lateinit var padView: TextView

    private lateinit var macView: TextView

    private lateinit var iphoneView: TextView

    private lateinit var watchView: TextView

    private lateinit var carView: TextView

    private lateinit var moreDeviceView: TextView

    private lateinit var tvView: TextView

    /**
     * The one dialog this panel currently shows; every show method overwrites it, and
     * onConfigurationChanged dismisses it when the theme changes.
     */
    private var dialog: AlertDialog? = null

    /**
     * Created on first access, which happens only in the close-button handler.
     */
    private val blueStatistics by lazy {
        Statistics.create(BlueStatistics::class.java)
    }

    /**
     * The as? cast yields null when the parent is not a bottom-sheet dialog fragment, and then
     * nothing is dismissed; tile actions call this after launching so the sheet does not stay
     * behind the launched screen.
     */
    internal fun dismissPanel() {
        AppLogger.logWriter.info(TAG, "dismissPanel")
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
    }

    // Refreshes the item heights once the device containers have been laid out
    private fun doOnLayout() {
        // The TV tile is used as the signal that the tile grid has a real size; refreshViews reads
        // heights and line counts, which are only meaningful after layout.
        val container = mContainerTv
        if (container.isLaidOut && !container.isLayoutRequested) {
            // Already laid out with no pending pass, so the refresh is only posted to the message
            // queue rather than waiting for another layout callback.
            flowLayout.post(RefreshRunnable(this))
        } else {
            container.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removing the listener on its first call makes the refresh run once;
                        // without it every later relayout would post another refresh.
                        v.removeOnLayoutChangeListener(this)
                        flowLayout.post(RefreshRunnable(this@MoreDeviceTypesPanelTwoFragment))
                    }
                },
            )
        }
    }

    private fun initDeviceType() {
        // This local shadows the mContext field and refers to the application-wide context from
        // BaseApplication.
        val mContext = BaseApplication.mContext
        if (!DevicePropUtils.isPadAndPcSupported(mContext.getAppContext())) {
            mContainerPad.visibility = View.GONE
            mContainerPc.visibility = View.GONE
        }
        // Because && binds tighter than ||, the iPhone and car tiles are hidden when support is
        // missing, or when the region and the device are both restricted.
        if (!DevicePropUtils.isIphoneAndCarSupported(mContext.getAppContext()) ||
            DevicePropUtils.isRestrictedRegion() &&
            DevicePropUtils.isRestrictedDevice()
        ) {
            mContainerIphone.visibility = View.GONE
            mContainerCar.visibility = View.GONE
        }
        // Branches run in order and later assignments win: on a non-main flavor where car is
        // unsupported, the car tile is first set GONE above and then INVISIBLE here, so it keeps
        // its space in the flow.
        if (!FlavorUtils.isMainApp) {
            mContainerHealth.visibility = View.GONE
            mContainerSmartHome.visibility = View.GONE
            mContainerCar.visibility = View.INVISIBLE
            mContainerWatch.visibility = View.GONE
            if (DevicePropUtils.isTablet()) {
                // Tablet grids wrap after FLOW_ELEMENTS tiles per row (3), matching the three-way
                // height equalisation that refreshViews does for tablets.
                flowLayout.setMaxElementsWrap(FLOW_ELEMENTS)
                mContainerIphone.visibility = View.GONE
                mContainerKeyboard.visibility = View.VISIBLE
                // On tablets the keyboard tile is made visible and gets its icon and text set here
                // rather than from the layout.
                contentView.findViewById<ImageView>(R.id.keyboardIcon)
                    .setImageResource(R.drawable.ic_keyboard_bg)
                contentView.findViewById<TextView>(R.id.keyboardText)
                    .setText(R.string.keyboard_text)
            } else if (!DevicePropUtils.isPenSupported() || DevicePropUtils.isPenExcluded()) {
                mContainerPen.visibility = View.GONE
            }
        } else if (DevicePropUtils.isTablet()) {
            flowLayout.setMaxElementsWrap(FLOW_ELEMENTS)
            mContainerCar.visibility = View.GONE
            mContainerWatch.visibility = View.GONE
            mContainerIphone.visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.keyboardIcon)
                .setImageResource(R.drawable.ic_keyboard_bg)
            contentView.findViewById<TextView>(R.id.keyboardText)
                .setText(R.string.keyboard_text)
            mContainerHealth.visibility = View.GONE
            mContainerSmartHome.visibility = View.GONE
            mContainerKeyboard.visibility = View.VISIBLE
        } else if (!DevicePropUtils.isPenSupported() || DevicePropUtils.isPenExcluded()) {
            mContainerPen.visibility = View.GONE
        }
    }

    private fun initOnBackKeyListener() {
        // The listener only logs the back key release; returning false leaves the key event to the
        // dialog's default handling, so back still closes the sheet.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                AppLogger.logWriter.info(TAG, "KEYCODE_BACK finish")
            }
            return@setDialogOnKeyListener false
        }
    }

    private fun initOnListener() {
        // Clears the dialog reference before closing so onConfigurationChanged does not act on a
        // stale dialog.
        closeView.setOnClickListener {
            blueStatistics?.clickCloseDetail(mapOf("click_type" to "1"))
            AppLogger.logWriter.info(TAG, "menu -> cancel")
            dialog = null
            dismissPanel()
        }
        // The throttle guards only the launch; dismissPanel runs on every tap, so a rapid second
        // tap still closes the sheet.
        mContainerCar.setOnClickListener {
            if (!isTooFrequent()) {
                val intent = Intent("oplus.intent.action.CARCONNECT_SETTINGS")
                intent.putExtra(
                    "pageSource",
                    "com.oplus.mydevices.car"
                )
                context?.launch(intent)
            }
            dismissPanel()
        }
        mContainerPad.setOnClickListener {
            // Tablets and phones pass different search types to the discovery page for the same
            // tile.
            if (DevicePropUtils.isTablet()) {
                jumpToDiscoverPage(8)
            } else {
                jumpToDiscoverPage(10)
            }
            dismissPanel()
        }
        // jumpToDiscoverPage applies its own isTooFrequent check, so these tile handlers need
        // none, yet they dismiss the panel even when the launch was throttled.
        mContainerPc.setOnClickListener {
            jumpToDiscoverPage(6)
            dismissPanel()
        }
        mContainerTv.setOnClickListener {
            jumpToDiscoverPage(5)
            dismissPanel()
        }
        // Dialog tiles do not dismiss the panel on tap; the dialog's confirm or link action does
        // that, and cancel leaves the panel open.
        mContainerHeadset.setOnClickListener {
            if (!isTooFrequent()) {
                showHeadsetDialog()
            }
        }
        mContainerHealth.setOnClickListener {
            if (!isTooFrequent()) {
                showHealthDialog(false)
            }
        }
        mContainerSmartHome.setOnClickListener {
            if (!isTooFrequent()) {
                showSmartHomeDialog()
            }
        }
        // The tablet check is passed as isBluetoothConnection, choosing the message-only pen
        // dialog on tablets and the settings dialog on phones.
        mContainerPen.setOnClickListener {
            if (!isTooFrequent()) {
                showPenDialog(DevicePropUtils.isTablet())
            }
        }
        mContainerKeyboard.setOnClickListener {
            if (!isTooFrequent()) {
                showKeyboardDialog()
            }
        }
        mContainerIphone.setOnClickListener {
            if (!isTooFrequent()) {
                jumpToBindIphone()
            }
        }
        // Watch and health share one dialog; only the watch passes true, which can switch the
        // message text in showHealthDialog.
        mContainerWatch.setOnClickListener {
            if (!isTooFrequent()) {
                showHealthDialog(true)
            }
        }
    }

    /**
     * Must run before any other init step: it assigns every lateinit view field, and reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private fun initToolbar() {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent and then added by hand, so contentView must be a ViewGroup or
        // the cast below throws ClassCastException.
        mContainerView = inflater.inflate(R.layout.layout_toolbar, null, false)
        (contentView as ViewGroup).addView(mContainerView)
        closeView = contentView.findViewById<TextView>(R.id.close_button)
        titleView = contentView.findViewById<TextView>(R.id.title_text)
        scrollview = contentView.findViewById<NestedScrollView>(R.id.scrollView)
        padView = contentView.findViewById<TextView>(R.id.pad_text)
        macView = contentView.findViewById<TextView>(R.id.mac_text)
        iphoneView = contentView.findViewById<TextView>(R.id.iphone_text)
        watchView = contentView.findViewById<TextView>(R.id.watch_text)
        tvView = contentView.findViewById<TextView>(R.id.tv_text)
        carView = contentView.findViewById<TextView>(R.id.car_text)
        moreDeviceView = contentView.findViewById<TextView>(R.id.more_device_text)
        mContainerHeadset = contentView.findViewById<ConstraintLayout>(R.id.headset_container)
        mContainerHealth = contentView.findViewById<ConstraintLayout>(R.id.health_container)
        mContainerSmartHome =
            contentView.findViewById<ConstraintLayout>(R.id.smart_home_container)
        mContainerPen = contentView.findViewById<ConstraintLayout>(R.id.pen_container)
        mContainerIphone = contentView.findViewById<ConstraintLayout>(R.id.iphone_container)
        mContainerWatch = contentView.findViewById<ConstraintLayout>(R.id.watch_container)
        mContainerCar = contentView.findViewById<ConstraintLayout>(R.id.car_container)
        mContainerKeyboard = contentView.findViewById<ConstraintLayout>(R.id.keyboard_container)
        mContainerPad = contentView.findViewById<ConstraintLayout>(R.id.pad_container)
        mContainerPc = contentView.findViewById<ConstraintLayout>(R.id.pc_container)
        mContainerTv = contentView.findViewById<ConstraintLayout>(R.id.tv_container)
        flowLayout = contentView.findViewById<Flow>(R.id.flow_layout)
        markAsHeading(closeView)
        // The close text keeps the default dimension only while it still has its default size in dp
        val desiredTextSizePx =
            if (DEFAULT_DESIRED_TEXT_SIZE_DP == closeView.textSize / resources.displayMetrics.density) {
                resources.getDimension(R.dimen.closeTextSizeDefault)
            } else {
                resources.getDimension(R.dimen.closeTextSizeScaled)
            }
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, desiredTextSizePx)
    }

    /**
     * Sends JUMP_TO_IPHONE (3) under the "from" extra; if the fragment is detached, context is
     * null and nothing is launched.
     */
    private fun jumpToBindIphone() {
        val intent = Intent("com.oplus.linker.action.Bind_iPhone_Notice")
        intent.putExtra(
            "from",
            JUMP_TO_IPHONE
        )
        context?.launch(intent)
    }

    /**
     * On a throttled tap nothing is launched and only a warning is logged; callers still dismiss
     * the panel afterward.
     */
    private fun jumpToDiscoverPage(deviceType: Int) {
        AppLogger.logWriter.debug(TAG, "jumpToDiscoverPage")
        if (!isTooFrequent()) {
            val intent = Intent("com.oplus.linker.action.NEW_SHOW_DEVICE_DISCOVERY")
            intent.putExtra(
                "search_device_type",
                deviceType
            )
            context?.launch(intent)
        } else {
            AppLogger.logWriter.warn(TAG, "click discover button too frequently")
        }
    }

    /**
     * Expects a finished layout: lineCount and height are read directly, so calling before layout
     * gives zero heights that would collapse the target tiles.
     */
    internal fun refreshViews() {
        // Only exactly LINE_COUNT (2) lines triggers the larger top margin; the margin is not put
        // back when text later fits on one line.
        if (closeView.lineCount == LINE_COUNT || titleView.lineCount == LINE_COUNT) {
            val params = scrollview.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = dpToPx(BaseApplication.mContext.getAppContext(), TOP_MARGIN)
            scrollview.layoutParams = params
        }
        if (DevicePropUtils.isTablet()) {
            // Tablets equalise three tiles in a row; for example pad 2, mac 3, tv 1 lines skips
            // the first test, passes the second, and copies the PC tile's height onto pad and TV.
            if (padView.lineCount >= macView.lineCount && padView.lineCount >= tvView.lineCount) {
                setLayoutParams(mContainerPad, mContainerPc)
                setLayoutParams(mContainerPad, mContainerTv)
            } else if (macView.lineCount >= padView.lineCount &&
                macView.lineCount >= tvView.lineCount
            ) {
                setLayoutParams(mContainerPc, mContainerPad)
                setLayoutParams(mContainerPc, mContainerTv)
            } else {
                setLayoutParams(mContainerTv, mContainerPad)
                setLayoutParams(mContainerTv, mContainerPc)
            }
        } else {
            // Phones equalise two pairs; ties go to the first tile, so pad 1 line and mac 1 line
            // copies the pad height onto the PC tile.
            if (padView.lineCount >= macView.lineCount) {
                setLayoutParams(mContainerPad, mContainerPc)
            } else {
                setLayoutParams(mContainerPc, mContainerPad)
            }
            if (tvView.lineCount >= watchView.lineCount) {
                setLayoutParams(mContainerTv, mContainerWatch)
            } else {
                setLayoutParams(mContainerWatch, mContainerTv)
            }
        }
    }

    /**
     * Copies view1's current pixel height onto view2's layout params; for example a 120 px view1
     * makes view2 exactly 120 px high, replacing any wrap or constraint-based height.
     */
    private fun setLayoutParams(view1: ConstraintLayout, view2: ConstraintLayout) {
        val height = view1.height
        val params = view2.layoutParams as ConstraintLayout.LayoutParams
        params.height = height
        view2.layoutParams = params
    }

    private fun showHeadsetDialog() {
        // Only the reference is cleared here; the previous dialog object is not dismissed by this
        // line.
        dialog?.let { dialog = null }
        val wrapper = ContextThemeWrapper(mActivity, R.style.dialogTheme)
        val dialogLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_headset_dialog_view, null)
        // The extra section shows only for the main flavor on a non-tablet device.
        if (!FlavorUtils.isMainApp || DevicePropUtils.isTablet()) {
            dialogLayout.findViewById<LinearLayout>(R.id.headset_extra_layout).visibility = View.GONE
        }
        if (!FlavorUtils.isMainApp) {
            dialogLayout.findViewById<TextView>(R.id.headset_title_text)
                .text = resources.getString(R.string.headset_title)
        }
        // The brand name is inserted into the description and then handed to setLinkText with an
        // action that launches the companion app, or its store page when the package is missing.
        dialogLayout.findViewById<TextView>(R.id.headset_desc_text1).also { view ->
            val appName = getString(R.string.brand_name_1)
            view.text = view.context.getString(R.string.headset_description_1, appName)
            view.context.setLinkText(appName, view) {
                if (PackageUtil.isInstalled(
                        BaseApplication.mContext.getAppContext(),
                        "com.realme.linkcn",
                    )
                ) {
                    val intent =
                        Intent("com.realme.iot.ACTION_LOGIN").setPackage(
                            "com.realme.linkcn",
                        )
                    // The device model is passed along so the target app receives which phone sent
                    // the request.
                    intent.putExtra(
                        "my_device_key_name",
                        Build.MODEL,
                    )
                    view.context?.launch(intent)
                } else {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.realme.linkcn"))
                    // NEW_TASK is added because the store page may be opened from a context
                    // outside an activity task.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    )
                    view.context?.launch(intent)
                }
                // Closes the whole bottom sheet after either launch path; the dialog itself is
                // left to the activity.
                dismissPanel()
            }
        }
        // Second link sends the user to the system Bluetooth settings and also closes the panel.
        dialogLayout.findViewById<TextView>(R.id.headset_desc_text2).also { view ->
            val appName = getString(R.string.brand_name_2)
            view.text = view.context.getString(R.string.headset_description_2, appName)
            view.context.setLinkText(appName, view) {
                val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                view.context.launch(intent)
                dismissPanel()
            }
        }
        // The theme helper is applied to the wrapper before the builder is created, so the dialog
        // inflates with it.
        ThemeHelper.getInstance().apply(wrapper)
        dialog = AlertDialogBuilder(wrapper)
            .setDialogTitle(R.string.headset_dialog_title)
            .setView(dialogLayout)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showHealthDialog(isGuide: Boolean) {
        dialog?.let { dialog = null }
        val appName = getString(R.string.app_name)
        val dialogLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_with_image, null)
        dialogLayout.findViewById<ImageView>(R.id.dialog_image)
            .setImageResource(R.drawable.dialog_image_health)
        dialogLayout.findViewById<TextView>(R.id.dialog_title)
            .text = getString(R.string.health_dialog_text, appName)
        // The named message appears only when DeviceSubTabManager is enabled and the call came
        // from the watch tile; in every other case the default message is used.
        dialogLayout.findViewById<TextView>(R.id.dialog_message).also { view ->
            val isDefaultWatchGuide = DeviceSubTabManager.isEnabled(view.context) && isGuide
            view.text = when {
                isDefaultWatchGuide -> getString(R.string.health_open_with_name, appName)
                else -> getString(R.string.health_open_default, appName)
            }
        }
        val wrapper = ContextThemeWrapper(mActivity, R.style.dialogTheme)
        ThemeHelper.getInstance().apply(wrapper)
        // Confirm opens the health app by deep link when it is installed, otherwise its store
        // page, then closes both panel and dialog; later closes only the dialog.
        dialog = AlertDialogBuilder(wrapper)
            .setView(dialogLayout)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                if (PackageUtil.isInstalled(
                        BaseApplication.mContext.getAppContext(),
                        "com.heytap.health",
                    )
                ) {
                    val intent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("healthap://app/path=100?tab=3&extra_launch_type=7"),
                        )
                    context?.launch(intent)
                } else {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.heytap.health"))
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    )
                    context?.launch(intent)
                }
                dismissPanel()
                dialog.dismiss()
            }.setNegativeButton(R.string.later) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Message-only dialog; its single button closes the dialog and leaves the panel open.
     */
    private fun showKeyboardDialog() {
        dialog?.let { dialog = null }
        val wrapper = ContextThemeWrapper(mActivity, R.style.dialogTheme)
        ThemeHelper.getInstance().apply(wrapper)
        dialog = AlertDialogBuilder(wrapper)
            .setDialogTitle(R.string.keyboard_title)
            .setMessage(R.string.keyboard_message)
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showPenDialog(isBluetoothConnection: Boolean) {
        dialog?.let { dialog = null }
        val wrapper = ContextThemeWrapper(mActivity, R.style.dialogTheme)
        ThemeHelper.getInstance().apply(wrapper)
        // The builder chain is chosen first and show() is called once on whichever branch was
        // built.
        dialog = (
            if (!isBluetoothConnection) {
                // Without a Bluetooth connection the confirm button opens Bluetooth settings and
                // closes the panel.
                AlertDialogBuilder(wrapper)
                    .setDialogTitle(R.string.pen_title)
                    .setMessage(R.string.pen_message)
                    .setPositiveButton(R.string.confirm) { dialog, _ ->
                        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                        context?.launch(intent)
                        dismissPanel()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.later) { dialog, _ -> dialog.dismiss() }
            } else {
                // With a Bluetooth connection only a message and cancel are shown, so the panel
                // stays open.
                AlertDialogBuilder(wrapper)
                    .setDialogTitle(R.string.pen_title)
                    .setMessage(R.string.pen_message_bluetooth)
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            }
            ).show()
    }

    private fun showSmartHomeDialog() {
        dialog?.let { dialog = null }
        val dialogLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_dialog_with_image, null)
        dialogLayout.findViewById<ImageView>(R.id.dialog_image)
            .setImageResource(R.drawable.dialog_image_smart_home)
        dialogLayout.findViewById<TextView>(R.id.dialog_title)
            .text = getString(R.string.smart_home_title)
        dialogLayout.findViewById<TextView>(R.id.dialog_message)
            .text = getString(R.string.smart_home_message)
        val wrapper = ContextThemeWrapper(mActivity, R.style.dialogTheme)
        ThemeHelper.getInstance().apply(wrapper)
        // Confirm launches the installed app's launcher activity by explicit class name, or the
        // store page when the package is missing, then closes the panel and the dialog.
        dialog = AlertDialogBuilder(wrapper)
            .setView(dialogLayout)
            .setPositiveButton(R.string.confirm) { dialog, _ ->
                if (PackageUtil.isInstalled(
                        BaseApplication.mContext.getAppContext(),
                        "com.heytap.smarthome",
                    )
                ) {
                    val intent =
                        Intent().setClassName(
                            "com.heytap.smarthome",
                            "com.heytap.smarthome.LauncherActivity",
                        )
                    // CLEAR_TASK together with NEW_TASK starts the target in a fresh task,
                    // clearing any existing one for it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context?.launch(intent)
                } else {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.heytap.smarthome"))
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    )
                    context?.launch(intent)
                }
                dismissPanel()
                dialog.dismiss()
            }.setNegativeButton(R.string.later) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Entry point called by the panel framework; the order of calls below follows the lateinit
     * dependencies described on initToolbar.
     */
    override fun initView(view: View?) {
        view?.setBackgroundColor(
            ColorUtil.getColor(context, R.color.panel_background),
        )
        // Records the starting mode so the first configuration change has a baseline to compare
        // with.
        mOldDarkMode = (ThemeUtils.isDarkMode(context))
        initToolbar()
        initDeviceType()
        doOnLayout()
        // The drag handle is hidden but keeps its space, since INVISIBLE does not remove it from
        // layout.
        dragView.visibility = View.INVISIBLE
        initOnListener()
        initOnBackKeyListener()
    }

    /**
     * Runs on every configuration change, not only theme changes; the dialog is dropped only when
     * dark mode flipped.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        AppLogger.logWriter.debug(TAG, "onConfigurationChanged")
        val isNightMode = ThemeUtils.isDarkMode(context)
        if (isNightMode != mOldDarkMode) {
            AppLogger.logWriter.debug(TAG, "fragment onConfigurationChanged newDarkMode $isNightMode")
            if (dialog?.isShowing == true) {
                // The dialog was built with the old theme wrapper, so it is dismissed and its
                // reference cleared instead of left open in the wrong theme.
                dialog?.dismiss()
                dialog = null
            }
            mOldDarkMode = isNightMode
        }
        // refreshViews is posted with DELAY_TIME (100 ms) on the flow view's queue rather than
        // called now, so line counts are read some time after this callback instead of during it.
        flowLayout.postDelayed(
            {
                refreshViews()
            },
            DELAY_TIME,
        )
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Caches activity and context once; dialog builders later read mActivity rather than calling
     * activity again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mConfiguration = resources.configuration
        mActivity = activity
        mContext = context
    }

    companion object {
        private const val TAG = "MoreDeviceTypesPanelTwoFragment"
        private const val JUMP_TO_IPHONE = 3
        /**
         * Milliseconds waited before refreshViews after a configuration change.
         */
        private const val DELAY_TIME = 100L
        private const val DEFAULT_DESIRED_TEXT_SIZE_DP = 15.927602f
        /**
         * Line count compared with == in refreshViews, so three or more lines do not trigger the
         * margin.
         */
        private const val LINE_COUNT = 2
        /**
         * Value in dp given to dpToPx for the scroll view's top margin.
         */
        private const val TOP_MARGIN = 60
        /**
         * Maximum tiles per flow row on tablets.
         */
        private const val FLOW_ELEMENTS = 3
    }

    /**
     * Holds a direct reference to the fragment and calls refreshViews when run, so a post that
     * fires after the view is gone still reaches the fragment's lateinit views.
     */
    class RefreshRunnable(private val fragment: MoreDeviceTypesPanelTwoFragment) : Runnable {
        override fun run() {
            fragment.refreshViews()
        }
    }
}
