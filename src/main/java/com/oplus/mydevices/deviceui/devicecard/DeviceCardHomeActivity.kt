/*
 * Hosts the home screen that lists device cards in a RecyclerView under a collapsing app bar with
 * a title and subtitle. onCreate wires helpers and the toolbar, then posts initUi, which builds
 * the DeviceCardAdapter and observes DeviceHomeViewModel.uiState. Each state refreshes the menu,
 * the card list and the subtitle in that order. Card menu actions, drag reordering, permission
 * results and the user agreement all route back into the view model or the delete and permission
 * helpers. Lifecycle callbacks forward create, resume, pause and destroy to the view model, and
 * onDestroy cancels the background coroutine scope.
 */
package com.oplus.mydevices.deviceui.devicecard

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.core.BlurEffectHelper
import app.core.BluetoothPermissionHelper
import app.core.CardProcessSpImpl
import app.core.ColorRes
import app.core.ComponentUtils
import app.core.DeviceDeleteHelper
import app.core.DimenIds
import app.core.DimenRes2
import app.core.FastAppCardViewCacheManager
import app.core.LayoutIds5
import app.core.Logger2
import app.core.MenuIds
import app.core.OplusVersion
import app.core.PermissionUtils
import app.core.PluralRes
import app.core.Strings
import app.core.TimeUtils
import app.core.UiIpcManager
import app.core.UserAgreementHelper
import app.core.ViewIds
import app.core.WindowInsetsHelper
import app.core.WindowUtils
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.core.persist.UnifiedEntranceAdapter
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.UserStatementBean
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.heytap.mydevices.statistics.ports.UserStatementStatistics
import com.nearme.instant.xcard.CardClient
import com.oplus.mydevices.deviceui.devicecard.adapter.DeviceCardAdapter
import com.oplus.mydevices.deviceui.devicecard.support.SupportCategoryActivity
import com.oplus.mydevices.deviceui.devicecard.utils.SauSelfUpdateUtils
import com.oplus.mydevices.deviceui.devicecard.view.HomeCardRecyclerView
import com.oplus.mydevices.deviceui.devicecard.viewmodel.DeviceHomeViewModel
import com.oplus.mydevices.deviceui.devicetypes.SelectDeviceTypeActivity
import com.oplus.mydevices.deviceui.edit.HiddenCardsEditActivity
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.config.DelDeviceMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.activityScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class DeviceCardHomeActivity : BaseActivity(), AndroidScopeComponent {

    private lateinit var cardProcessSpImpl: CardProcessSpImpl

    override val scope: Scope by activityScope()

    private lateinit var blurEffectHelper: BlurEffectHelper

    /**
     * Resolved lazily from the activity's Koin scope and used only by callBluetoothManage for IPC
     * requests.
     */
    private val bluetoothService: UiIpcManager by scope.inject()

    /**
     * May be null when the scope provides no instance, so every use goes through a safe call.
     */
    private val cardLayoutHelper: FastAppCardViewCacheManager? by scope.injectOrNull()

    private var adapter: DeviceCardAdapter? = null

    /**
     * Set by the list's edit-mode callback, and read by updateSubTitle to choose the edit-mode
     * subtitle over the device count.
     */
    private var editMode: Boolean = false

    // 卡片拖动排序后置位，onPause 时据此重新显示菜单
    @Volatile
    private var cardDragged: Boolean = false

    /**
     * Last app bar collapse fraction, from 0 when expanded to 1 when fully collapsed; both
     * subtitle translation paths multiply by it.
     */
    private var scrollFraction: Float = 0f

    /**
     * Cached visible count so that toggling edit mode can rebuild the subtitle without a new UI
     * state.
     */
    private var deviceCount = 0

    /**
     * Horizontal positions of the subtitle and the toolbar title, refreshed on every toolbar
     * layout pass and read on every app bar offset change.
     */
    private var subtitleLeft: Int = 0
    private var titleLeft: Int = 0

    private val rootView by bindView<View>(ViewIds.root)
    private val appBarLayout by bindView<COUICollapsableAppBarLayout>(ViewIds.appBar)
    private val toolbar by bindView<COUIToolbar>(ViewIds.toolbar)
    private val subtitleView by bindView<TextView>(ViewIds.subtitle)
    private val cardRecyclerView by bindView<HomeCardRecyclerView>(ViewIds.cardList)

    private lateinit var deviceDeleteHelper: DeviceDeleteHelper
    private lateinit var userAgreementHelper: UserAgreementHelper
    private lateinit var bluetoothPermissionHelper: BluetoothPermissionHelper

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; the scope runs on
     * Dispatchers.Default and is cancelled in onDestroy.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Used with a safe call in reportUserAgreement, so a null API just skips the report.
     */
    private val userStatementStatistics = Statistics.createApi(UserStatementStatistics::class.java)

    /**
     * The uiMode recorded at startup, compared in onConfigurationChanged so the agreement check
     * runs only when the mode really differs.
     */
    private var uiMode = 0

    private val viewModel: DeviceHomeViewModel by viewModel()

    /**
     * Time of the last accepted discover jump, or 0 after onResume so the next jump is never
     * throttled.
     */
    private var lastClickTime = 0L

    override fun updateNavBackground() {
        // Does nothing until window insets and nav bar insets exist. Example: bottom inset 48 with
        // a virtual key gives list padding 48; without a key the list gets 48 plus the extra
        // dimension instead.
        windowInsets?.let { windowInsets ->
            WindowInsetsHelper.getNavBarInsets(windowInsets)?.let { insets ->
                val hasNaviBar = hasVirtualKey()
                val enableBlur = blurEffectHelper.blurEnabled
                Logger2.d(className, "updateNavBackground: hasVirtualKey=$hasNaviBar, enableBlur=$enableBlur")
                // Without a virtual navigation key, the bottom inset is not passed on to
                // applyNavBarPadding.
                val navBarBottom = if (hasNaviBar) insets.bottom else 0
                applyNavBarPadding(insets.left, insets.top, insets.right, navBarBottom)
                val extraHeight = resources.getDimensionPixelSize(DimenIds.navBarExtraPadding)
                val extraPadding = if (navBarBottom != 0) insets.bottom else insets.bottom + extraHeight
                updateTopPadding(extraPadding)
                // The nav bar gets the opaque theme color when the stable-version check fails or a
                // virtual key is present, and is transparent otherwise.
                val navBarColor = if (!OplusVersion.isStableSupported() || hasNaviBar)
                    getColor(ColorRes.navigationBar) 
                    else Color.TRANSPARENT
                setNavigationBarColor(navBarColor)
            }
        }
    }

    private fun updateDeviceCards(data: List<QuickCardDeviceData>, isEmpty: Boolean, isNoNetwork: Boolean) {
        // The guard covers observer callbacks that arrive after the activity has been destroyed.
        if (isDestroyed) {
            Logger2.w(className, "Activity is destroyed, skip updateDeviceCards")
            return
        }
        Logger2.d(className, "updateDeviceCards: size=${data.size}, isEmpty=$isEmpty, isNoNetwork=$isNoNetwork")
        // An empty state replaces the list with one placeholder card from the view model and
        // forces the app bar open. A non-empty state turns auto-expand off so the bar keeps the
        // user's scroll position. isNoNetwork is only logged here.
        if (isEmpty) {
            Logger2.d(className, "card data is null, add empty card")
            val emptyCard = viewModel.getEmptyCard()
            updateEmptyView()
            appBarLayout.enableAutoExpand(true)
            appBarLayout.setExpanded(true)
            adapter?.submitList(listOf(emptyCard))
        } else {
            appBarLayout.enableAutoExpand(false)
            adapter?.submitList(data)
        }
    }

    private fun updateEmptyView() {
        Logger2.d(className, "updateEmptyView")
        DeviceMainPageEvent.uploadMyDeviceEmpty(this)
    }

    private fun updateMenu(allDeviceCount: Int) {
        if (isDestroyed) {
            Logger2.w(className, "Activity is destroyed, skip updateMenu")
            return
        }
        // The edit item needs at least one device. Items are looked up with a safe call because
        // the toolbar menu may not be inflated yet when state arrives.
        val isShowEdit = allDeviceCount > 0
        Logger2.d(className, "updateMenu: isShowEdit=$isShowEdit, allDeviceCount=$allDeviceCount")
        val isShowAddMenu = viewModel.isShowAddMenu(this)
        val isDomestic = FlavorUtils.isDomestic()
        val menu = toolbar.menu
        menu.findItem(ViewIds.menuEditCards)?.isVisible = isShowEdit
        menu.findItem(ViewIds.menuAddDevice)?.isVisible = isShowAddMenu
        menu.findItem(ViewIds.menuFeedback)?.isVisible = isDomestic
    }

    private fun updateSubTitle(count: Int) {
        if (isDestroyed) {
            Logger2.w(className, "Activity is destroyed, skip updateSubTitle")
            return
        }
        Logger2.d(className, "updateSubTitle, count = $count")
        deviceCount = count
        // Zero or a negative count clears the subtitle. Otherwise edit mode wins over the plural
        // device count, for example count 3 uses the plural form with 3 as its argument.
        val subTitle = if (count <= 0) {
            null
        } else {
            if (editMode) {
                getString(Strings.editModeSubtitle)
            } else {
                resources.getQuantityString(PluralRes.paired_device_count, count, count)
            }
        }
        // Posted to the app bar so the text lands after pending layout. The check is repeated
        // because the activity can be destroyed before the posted block runs.
        appBarLayout.post { 
            if (isDestroyed) {
                Logger2.w(className, "Activity is destroyed in post, skip updateSubTitle")
                return@post
            }
            toolbar.subtitle = subTitle
            subtitleView.text = subTitle
            subtitleView.contentDescription = subTitle
            appBarLayout.updateSubtitle()
        }
    }

    private fun reportUserAgreement(agreed: Boolean) {
        val operate = if (agreed) "1" else "2" //1同意 ，2拒绝
        Logger2.d(className, "userAgreeStatistics $agreed")
        // The statistics call runs on the background scope, so the agreement callback never waits
        // on it.
        coroutineScope.launch {
            userStatementStatistics?.showUserStatement(
                UserStatementBean(
                    "5",
                    operate
                )
            )
        }
    }

    private fun initCardProcess() {
        // Must run before initHelpers, because UserAgreementHelper receives cardProcessSpImpl and
        // the lateinit field would throw if read unset.
        cardProcessSpImpl = CardProcessSpImpl(this)
        viewModel.saveConfiguration(this)
        uiMode = resources.configuration.uiMode
    }

    private fun checkUserAgreementOrPermission() {
        // Domestic builds skip both the agreement and the permission request. Other builds ask for
        // Bluetooth permissions only once the agreement is already accepted.
        if (FlavorUtils.isDomestic()) return

        if (!userAgreementHelper.isAgreed()) {
            userAgreementHelper.showAgreement(cardRecyclerView)
        } else {
            bluetoothPermissionHelper.requestBluetoothPermissions()
        }
    }

    private fun initHelpers() {
        blurEffectHelper = BlurEffectHelper(this, rootView, appBarLayout)
        bluetoothPermissionHelper = BluetoothPermissionHelper(this, viewModel)
        deviceDeleteHelper = DeviceDeleteHelper(this, viewModel)
        // After an agreement answer, the subtitle and the menu are refreshed from the device list
        // size, or 0 when there is no state yet. The add menu is then marked as shown.
        userAgreementHelper = UserAgreementHelper(
            activity = this,
            cardProcessSp = cardProcessSpImpl,
            blueToothPermissionHelper = bluetoothPermissionHelper,
            onAgreeClick = { isAgree ->
                reportUserAgreement(isAgree)
                val allDeviceCount = viewModel.uiState.value?.devices?.size ?: 0
                updateSubTitle(allDeviceCount)
                updateMenu(allDeviceCount)
                viewModel.setAddMenuShown(true)
            },
            onAuthorized = {
                viewModel.onUserAuthorized()
            })
    }

    // 更新卡片列表的左右及底部内边距
    private fun updateTopPadding(extraPadding: Int = 0) {
        // Keeps the existing top padding and applies the same window-based horizontal padding on
        // both sides. The bottom is the caller's extra padding plus a fixed list dimension.
        val horizontalPadding = WindowUtils.getHorizontalPadding(this)
        val bottomPadding = extraPadding + resources.getDimensionPixelSize(DimenRes2.cardListBottomPadding)
        cardRecyclerView.setPadding(horizontalPadding, cardRecyclerView.paddingTop, horizontalPadding, bottomPadding)
    }

    private fun initSubtitleParams() {
        Logger2.d(className, "initSubtitleParam")
        // Runs on every toolbar layout pass, so the subtitle offset follows title position changes
        // such as text or size updates.
        toolbar.viewTreeObserver.addOnGlobalLayoutListener { updateTitleTranslation() }
    }

    private fun initToolbar() {
        Logger2.d(className, "initToolbar")
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // An alpha of 0 makes the toolbar's own title text invisible, so only the subtitle views
        // show text.
        toolbar.setTitleTextColor(Color.argb(0, 0, 0, 0))
        toolbar.setIsTitleCenterStyle(false)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        initSubtitleParams()
        // The offset listener moves the subtitle horizontally as the bar collapses.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            onAppBarOffsetChanged(appBarLayout, verticalOffset)
        })
    }

    private fun updateTitleTranslation() {
        titleLeft = toolbar.titleView.left
        subtitleLeft = subtitleView.left
        // Example: title at 40, subtitle at 100 and fraction 0.5 shift the subtitle by -30,
        // halfway toward the title's x.
        val translationX = (titleLeft - subtitleLeft) * scrollFraction
        subtitleView.translationX = translationX
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset runs from 0 down to minus totalScrollRange. Offset -60 with range 120
        // gives fraction 0.5.
        val scrollFraction = verticalOffset.toFloat() / -appBarLayout.totalScrollRange
        if (scrollFraction == this.scrollFraction) {
            return // 滑动分数一样，直接返回
        }
        this.scrollFraction = scrollFraction
        val translationX = (titleLeft - subtitleLeft) * scrollFraction
        subtitleView.translationX = translationX
    }

    private fun initUi() {
        // Posted from onCreate, so every view here has been measured at least once.
        blurEffectHelper.observeCrossWindowBlur()
        SauSelfUpdateUtils.checkUpdate(this)
        // CardClient initialisation runs off the main thread in lifecycleScope, so it is cancelled
        // with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.Default) {
            CardClient.init(this@DeviceCardHomeActivity, null, true)
        }
        // The adapter is created before observation starts, because updateDeviceCards submits
        // through adapter with a safe call and would drop a state that came first.
        setupCardAdapter()
        observeData()
        // View model creation and the entry event are posted once more, after the list has had a
        // layout pass. The entry source defaults to 0 when the extra is missing.
        cardRecyclerView.post {
            viewModel.dispatchCreate()
            DeviceMainPageEvent.enterMyDeviceMainPage(intent.getIntExtra("event_enter_from", 0))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger2.d(className, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // Only a change the view model reports as a screen change triggers the padding, grid and
        // cache rebuild in onResponsiveUIChange.
        if (viewModel.isScreenChanged(newConfig)) {
            Logger2.d(className, "onConfigurationChanged: is screen changed")
            onResponsiveUIChange()
        }
        // For the non-domestic flavor, a uiMode change shows the agreement again if it has not been
        // agreed yet. The stored mode prevents repeats for configs with the same mode.
        if (!FlavorUtils.isDomestic() && newConfig.uiMode != uiMode) {
            if (!userAgreementHelper.isAgreed()) userAgreementHelper.showAgreement(cardRecyclerView)
            uiMode = newConfig.uiMode
        }
    }

    /**
     * Order matters: the card process and helpers come before the toolbar and padding steps that
     * use them. initUi waits for the app bar's first layout, and the agreement or permission check
     * runs last with every helper in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds5.activityDeviceCardHome)
        initCardProcess()
        initHelpers()
        initToolbar()
        adjustTopMargin()
        updateTopPadding()
        appBarLayout.post { initUi() }
        checkUserAgreementOrPermission()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Logger2.d(className, "onCreateOptionsMenu")
        // Inflates into the toolbar's own menu, which updateMenu reads, and applies the latest
        // total count if a state already exists.
        toolbar.inflateMenu(MenuIds.deviceCardHome)
        viewModel.uiState.value?.totalDeviceCount?.let { updateMenu(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.d(className, "onDestroy")
        // Detaching the adapter first releases the card views before the view model is told to
        // destroy and the background scope is cancelled.
        cardRecyclerView.adapter = null
        cardRecyclerView.dispatchDragStart()
        viewModel.dispatchDestroy()
        coroutineScope.cancel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent marks the permission as granted and records another entry event from the
        // intent's source extra.
        bluetoothPermissionHelper.setPermissionGranted(true)

        Logger2.d(className, "onNewIntent.")
        intent?.let {
            DeviceMainPageEvent.enterMyDeviceMainPage(it.getIntExtra("event_enter_from", 0))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to the super call, so the method returns the base result even
        // for items handled here.
        when (item.itemId) {
            ViewIds.menuSupport -> {
                val supportIntent = Intent(this, SupportCategoryActivity::class.java)
                ComponentUtils.startFlexibleActivity(this, supportIntent, false)
            }

            ViewIds.menuEditCards -> {
                //进入卡片管理列表页面
                ComponentUtils.startFlexibleActivity(this, Intent(this, HiddenCardsEditActivity::class.java), false)
            }

            ViewIds.menuFeedback -> { //进入反馈页面
                ComponentUtils.startActivitySafe(this, Intent(this, MyDeviceFeedbackActivity::class.java))
            }

            ViewIds.menuAddDevice -> {
                jumpToDiscoverPage()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Logger2.i(className, "on pause.")
        viewModel.dispatchPause()
        // A drag since the last pause re-marks the add menu as shown, and the flag is cleared so
        // the next pause does not repeat it.
        if (cardDragged) {
            viewModel.setAddMenuShown(true)
            cardDragged = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger2.i(className, "onRequestPermissionsResult")
        // The delete callback finishes a deletion that waited on permissions, using the card and
        // app in cardMenuState. Nothing is deleted when the app half is null.
        bluetoothPermissionHelper.onRequestPermissionsResult(
            requestCode, grantResults,
            onDeletePermissionGranted = {
                viewModel.cardMenuState.value?.let { (data, app) ->
                    if (app != null) deviceDeleteHelper.deleteDevice(data, app)
                }
            },
            onStartPermissionGranted = {
                coroutineScope.launch {
                    // Once the start permissions are granted, the "scan" method of the
                    // blue_tooth_manage service is called over IPC off the main thread.
                    callBluetoothManage("scan", "")
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        bluetoothPermissionHelper.setPermissionGranted(true)

        Logger2.i(className, "on resume.")
        viewModel.dispatchResume()
        // Resume always re-marks the add menu as shown and writes the device count to settings.
        viewModel.setAddMenuShown(true)
        //清空上次发起跳转的时间，使跳转可以正常进行
        lastClickTime = 0
        UnifiedEntranceAdapter.writeDevicesNumToSettings()
    }

    override fun onStop() {
        super.onStop()
        Logger2.i(className, "onStop.")
        cardRecyclerView.dispatchDragEnd()
    }


    private fun isFrequentlyClick(): Boolean {
        Logger2.d(className, "isFrequentlyClick")
        // Returns true when TimeUtils.isWithin reports lastClickTime inside the 1000 ms window.
        // Otherwise it stamps the current time, so only accepted clicks restart the window.
        if (TimeUtils.isWithin(lastClickTime, 1000L)) {
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }

    private fun jumpToDiscoverPage() {
        Logger2.d(className, "jumpToDiscoverPage")
        if (!isFrequentlyClick()) {
            val intent = Intent(this, SelectDeviceTypeActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is added before the launch through startActivitySafe.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ComponentUtils.startActivitySafe(this, intent)
        } else {
            Logger2.w(className, "click discover button too frequently")
        }
    }

    private fun observeData() {
        Logger2.d(className, "observeData")
        // Menu visibility uses totalDeviceCount while the subtitle uses visibleDeviceCount, so
        // hidden devices still enable the edit menu.
        viewModel.uiState.observe(this) { state ->
            updateMenu(state.totalDeviceCount)
            updateDeviceCards(state.devices, state.isEmpty, state.isNoNetwork)
            updateSubTitle(state.visibleDeviceCount)
        }
    }

    /**
     * 卡片拖动排序回调
     */
    private fun onCardItemDragged(start: QuickCardDeviceData?, dragged: List<String>) {
        Logger2.d(className, "onCardItemDragged")
        // Marking the drag before forwarding the new order makes the next onPause restore the add
        // menu.
        cardDragged = true
        viewModel.onCardOrderChanged(start, dragged)
    }

    private fun onResponsiveUIChange() {
        Logger2.d(className, "onResponsiveUIChange")
        // Padding is recomputed first, then the grid is reconfigured, cached card views are
        // dropped and every item is rebound, so no card keeps views sized for the old screen.
        updateTopPadding()
        cardRecyclerView.configureGridLayout()
        cardLayoutHelper?.clearAll()
        adapter?.notifyDataSetChanged()
        cardRecyclerView.requestLayout()
    }

    private suspend fun callBluetoothManage(
        methodName: String,
        method: String,
        param: Bundle? = null
    ): Any? {
        // Sends the request to the blue_tooth_manage service through UiIpcManager and returns the
        // remote result unchanged. param defaults to null.
        val value = bluetoothService.remoteRequest(
            BLUE_TOOTH_MANAGE,
            methodName,
            method,
            param
        )
        return value
    }

    private fun setupCardAdapter() {
        // The add action button is decided once, when the adapter is built.
        val isShowAdd = viewModel.isShowAddMenu(this)
        // Long press starts a drag through the list's ItemTouchHelper when one exists, and returns
        // false.
        adapter =
            DeviceCardAdapter(
                context = this,
                showActionButton = isShowAdd,
                cardStyle = cardLayoutHelper,
                onLongClick = { _, holder ->
                    cardRecyclerView.itemTouchHelper?.startDrag(holder)
                    false
                },
                onMenuClick = { id, card ->
                    Logger2.i(className, "click device card menu, type:$id")
                    when (id) {
                        // Menu id 2 deletes the device. An app that deletes through the Bluetooth
                        // API needs both connect and scan permissions; otherwise the card and app
                        // go to the permission helper, and deletion resumes in
                        // onRequestPermissionsResult. Without a device app nothing happens.
                        2 -> {
                            val app = viewModel.getDeviceApp(card.id)
                            Logger2.d(className, "deleteDevice, deviceApp = $app")
                            if (app != null) {
                                if (app.delDeviceMethod == DelDeviceMethod.BLUE_TOOTH_API) {
                                    if (PermissionUtils.hasBluetoothConnectPermission() &&
                                        PermissionUtils.hasBluetoothScanPermission()
                                    ) {
                                        deviceDeleteHelper.deleteDevice(card, app)
                                    } else {
                                        bluetoothPermissionHelper.bindDeviceCard(card, app)
                                    }
                                } else {
                                    deviceDeleteHelper.deleteDevice(card, app)
                                }
                            }
                        }

                        // Menu id 1 hides the card through the view model and shows a short toast.
                        // Any other id is ignored.
                        1 -> {
                            viewModel.hideDevice(card.id)
                            val str = getString(Strings.cardHidden)
                            ToastUtils.showShortToast(str)
                        }
                    }
                },
                onMenuShow = { card ->
                    viewModel.onCardMenuShow(card)
                },
                getCardMenuType = { deviceId ->
                    viewModel.getCardMenuType(deviceId)
                },
                onDiscoverClick = {
                    jumpToDiscoverPage()
                }
            )

        cardRecyclerView.setAdapter(adapter)

        // Any insertion scrolls the list back to the first position, so newly added cards are in
        // view.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                cardRecyclerView.scrollToPosition(0)
            }
        })

        // An edit-mode change rebuilds the subtitle from the cached deviceCount, because no new UI
        // state arrives for it.
        cardRecyclerView.setCallbacks(
            onItemDragged = ::onCardItemDragged,
            onEditModeChanged = { isEditMode ->
                Logger2.d(className, "isEditMode=$isEditMode")
                editMode = isEditMode
                updateSubTitle(deviceCount)
            }
        )
    }

    /**
     * When the app bar has margin layout params, its top margin becomes the status bar height.
     * Reassigning the params applies the change; with other param types nothing changes.
     */
    private fun adjustTopMargin() {
        (appBarLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = DisplayUtils.getStatusBarHeight(this)
            appBarLayout.layoutParams = params
        }
    }

    companion object {
        /**
         * Service name passed to UiIpcManager.remoteRequest by callBluetoothManage.
         */
        private const val BLUE_TOOTH_MANAGE = "blue_tooth_manage"
    }
}
