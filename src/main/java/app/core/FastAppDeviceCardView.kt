/*
 * Builds one device card view: it inflates a fixed layout under a context whose density is pinned,
 * then binds one QuickCardDeviceData at a time. The constructor looks up every child view once and
 * hands them to helper objects. bindDevice then passes the indicator, name, icon and subtitle work
 * to those helpers. The subtitle mode decides which of three subtitle helpers is bound while the
 * other two are hidden. A click opens the detail screen for the last bound device id, and cleanup
 * releases the icon.
 */
package app.core

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.heytap.mydevices.common.utils.DisplayUtils
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.cards.SubTitleDisplayMode
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.homecard.view.BatteryLottieView
import com.oplus.mydevices.quickapp.homecard.view.IndicatorButtonView
import com.oplus.mydevices.quickapp.homecard.view.IndicatorLightView

/**
 * The superclass receives the fixed-DPI context built in the companion, so getContext() and
 * everything inflated from it use that density, while the caller's context is kept separately
 * below.
 */
class FastAppDeviceCardView(originalContext: Context, private val quickAppCardAction: QuickAppCardAction) : ConstraintLayout(createFixedDpiContext(originalContext)) {

    /**
     * Holds the caller's unmodified context, which differs from getContext(), the fixed-DPI styled
     * wrapper; IndicatorHelper is given this one, not the wrapper.
     */
    private val context = originalContext

    // Delegated helpers
    private lateinit var iconHelper: DeviceIconHelper
    private lateinit var batteryHelper: HeadsetBatteryHelper
    private lateinit var statusHelper: StatusOnlyHelper
    private lateinit var singleBatteryHelper: SingleBatteryHelper
    private lateinit var indicatorHelper: IndicatorHelper

    // UI components
    private lateinit var mainImage: ImageView
    private lateinit var indicatorButton: IndicatorButtonView
    private lateinit var indicatorLight: IndicatorLightView
    private lateinit var deviceName: TextView

    // Single battery and status components
    private lateinit var batteryView: BatteryLottieView
    private lateinit var statusIcon: ImageView
    private lateinit var statusText: TextView
    private lateinit var batteryText: TextView

    // Containers for visibility control
    private lateinit var statusContainer: View
    private lateinit var singleBatteryContainer: View
    private lateinit var batteryInfoContainer: View

    // Headset battery components
    private lateinit var batteryMainIcon: ImageView
    private lateinit var batteryMainText: TextView
    private lateinit var batteryMainStatusIcon: ImageView
    private lateinit var batteryLeftIcon: ImageView
    private lateinit var batteryLeftText: TextView
    private lateinit var batteryLeftStatusIcon: ImageView
    private lateinit var batteryRightIcon: ImageView
    private lateinit var batteryRightText: TextView
    private lateinit var batteryRightStatusIcon: ImageView

    // Tracking
    private var deviceId: String? = null

    /**
     * Runs after the context property is assigned; every lateinit view and helper is set in
     * initViews here, so bindDevice and cleanup rely on the constructor having completed.
     */
    init {
        initViews()
        setupClickListener()
    }

    private fun initViews() {
        // Inflate the layout into this view, using the fixed DPI context
        LayoutInflater.from(getContext()).inflate(LayoutIds5.device_card_view, this)

        // Initialize UI components
        mainImage = findViewById(ViewIds.main_image)
        indicatorButton = findViewById(ViewIds.indicator_button)
        indicatorLight = findViewById(ViewIds.indicator_light)
        deviceName = findViewById(ViewIds.device_name)

        // Initialize single battery and status components
        batteryView = findViewById(ViewIds.battery_view)
        statusIcon = findViewById(ViewIds.status_icon)
        statusText = findViewById(ViewIds.status_text)
        batteryText = findViewById(ViewIds.battery_text)

        // Initialize containers for visibility control
        statusContainer = findViewById(ViewIds.status_container)
        singleBatteryContainer = findViewById(ViewIds.single_battery_container)
        batteryInfoContainer = findViewById(ViewIds.battery_info_container)
        // The three battery rows are included layouts that reuse the same child IDs, so their
        // icon, text and status views are looked up inside each container rather than from the
        // root.
        val batteryMainContainer = findViewById<View>(ViewIds.battery_main)
        val batteryLeftContainer = findViewById<View>(ViewIds.battery_left)
        val batteryRightContainer = findViewById<View>(ViewIds.battery_right)

        // Get view references from included layouts directly
        batteryMainIcon = batteryMainContainer.findViewById(ViewIds.battery_icon)
        batteryMainText = batteryMainContainer.findViewById(ViewIds.battery_text)
        batteryMainStatusIcon = batteryMainContainer.findViewById(ViewIds.battery_status_icon)

        batteryLeftIcon = batteryLeftContainer.findViewById(ViewIds.battery_icon)
        batteryLeftText = batteryLeftContainer.findViewById(ViewIds.battery_text)
        batteryLeftStatusIcon = batteryLeftContainer.findViewById(ViewIds.battery_status_icon)

        batteryRightIcon = batteryRightContainer.findViewById(ViewIds.battery_icon)
        batteryRightText = batteryRightContainer.findViewById(ViewIds.battery_text)
        batteryRightStatusIcon = batteryRightContainer.findViewById(ViewIds.battery_status_icon)

        val centerContainer = findViewById<View>(ViewIds.center_container)
        val firstChildContainer = findViewById<View>(ViewIds.first_child_container)

        // Initialize helpers
        iconHelper = DeviceIconHelper(mainImage)
        // Besides the three rows, the headset helper also gets the row containers and the center
        // and first-child containers, so it can show or hide whole sections itself.
        batteryHelper = HeadsetBatteryHelper(
            batteryInfoContainer,
            BatteryItemViews(batteryMainIcon, batteryMainText, batteryMainStatusIcon),
            BatteryItemViews(batteryLeftIcon, batteryLeftText, batteryLeftStatusIcon),
            BatteryItemViews(batteryRightIcon, batteryRightText, batteryRightStatusIcon),
            batteryMainContainer,
            batteryLeftContainer,
            batteryRightContainer,
            centerContainer,
            firstChildContainer,
        )
        statusHelper = StatusOnlyHelper(StatusViews(statusIcon, statusText), statusContainer)
        singleBatteryHelper = SingleBatteryHelper(BatteryViews(batteryView, batteryText), singleBatteryContainer)
        indicatorHelper = IndicatorHelper(context, indicatorButton, indicatorLight, quickAppCardAction)
    }

    fun setupClickListener() {
        setOnClickListener { view ->
            onCardClick(view)
        }
    }

    private fun onCardClick(view: View?) {
        deviceId?.let { id ->
            quickAppCardAction.jumpToDeviceDetail(id)
        }
    }

    /**
     * Bind device data to the single view
     */
    fun bindDevice(device: QuickCardDeviceData) {
        Logger2.debug("DeviceCardView", "bindDevice $device")
        deviceId = device.id

        // Use indicator helper to manage button and light display
        indicatorHelper.bind(device)

        // Efficiently update device name only if changed
        if (deviceName.text?.toString() != device.name) {
            deviceName.text = device.name
        }

        // Bind device icon using helper
        val iconUri = device.originalIconUri ?: device.icon
        iconHelper.bind(iconUri, device.deviceType, device.secondaryType)

        setSubTitle(device)
    }
    private fun setSubTitle(device: QuickCardDeviceData) {
        // A missing displayState falls back to TITLE_ONLY, so the status helper is the one shown.
        val subDisplayMode = device.displayState?.subTitleDisplayMode ?: SubTitleDisplayMode.TITLE_ONLY

        // Each handled mode hides the two other subtitle helpers before binding its own, so after
        // a rebind from one mode to another only one subtitle block remains visible; any other
        // mode leaves all three as they were.
        when (subDisplayMode) {
            SubTitleDisplayMode.HEADSET_BATTERY -> {
                statusHelper.hide()
                singleBatteryHelper.hide()
                batteryHelper.bind(device)
            }
            SubTitleDisplayMode.BATTERY_ONLY -> {
                batteryHelper.hide()
                statusHelper.hide()
                singleBatteryHelper.bindBattery(device)
            }
            SubTitleDisplayMode.TITLE_ONLY -> {
                batteryHelper.hide()
                singleBatteryHelper.hide()
                statusHelper.bind(device)
            }
            else -> {}
        }
    }

    /**
     * Releases the icon helper and clears the main image's drawable and background
     */
    fun cleanup() {
        iconHelper.clear()
        
        // Clears the image view's own drawable and background in addition to whatever the icon
        // helper releases.
        mainImage.setImageDrawable(null)
        mainImage.background = null
        
        Logger2.debug("DeviceCardView", "DeviceCardView cleanup completed")
    }

    companion object {
        /**
         * Create a themed context with a fixed DPI
         */
        private fun createFixedDpiContext(originalContext: Context): Context {
            // The card's density comes from DisplayUtils.getInitialDpi rather than from the
            // current configuration's densityDpi.
            val fixedDpi = DisplayUtils.getInitialDpi(originalContext)
            val currentConfig = originalContext.resources.configuration

            // Copies the configuration so the original context's resources are left untouched;
            // only densityDpi differs in the copy.
            val newConfig = Configuration(currentConfig)
            newConfig.densityDpi = fixedDpi  // Set a fixed DPI

            // Resources from this context convert dp using the pinned density, so with fixedDpi
            // 480 a 16dp margin becomes 480/160*16 = 48 px whatever the device's current density
            // is.
            val contextWithFixedDpi = originalContext.createConfigurationContext(newConfig)
            // The theme is layered on top of the density-adjusted context, and ThemeHelper's
            // applyTo runs on it before it is returned, so inflation in initViews sees both.
            val styledContext = ContextThemeWrapper(contextWithFixedDpi, StyleResources.themeStyle)
            ThemeHelper.getInstance().applyTo(styledContext)

            Logger2.debug("DeviceCardView", "createFixedDpiContext: initialDpi=$fixedDpi")
            return styledContext
        }
    }
}
