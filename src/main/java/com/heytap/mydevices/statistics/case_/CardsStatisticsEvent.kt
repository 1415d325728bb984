package com.heytap.mydevices.statistics.case_

import app.core.Device
import app.core.Logger2
import com.heytap.mydevices.statistics.Statistics
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Statistics for device cards.
 */
object CardsStatisticsEvent {
    private const val TAG = "CardsStatisticEvent"
    private const val APPEAR = "1"
    private const val DISAPPEAR = "2"

    // Key of event time.
    private const val KEY_TIME = "key_time"

    // Key of appear or disappear.
    private const val KEY_IS_SHOW = "key_appear_or_disapear"

    // Key of device type name.
    private const val KEY_DEVICE_TYPE_NAME = "key_click_device_type_name"

    // Key of device template.
    private const val KEY_DEVICE_TEMPLATE = "key_click_device_template"

    // Key of menu name.
    private const val KEY_MENU_NAME = "key_click_menu_name"

    // Key of device count.
    private const val KEY_DEVICE_COUNT = "key_show_device_count"

    /**
     * Statistics proxy for uploading card events.
     */
    private val cardsStatistics: CardsStatistics? by lazy {
        Statistics.create(CardsStatistics::class.java)
    }

    /**
     * Upload the statistics event that device cards appear or disappear.
     */
    fun uploadCardsAppearOrDisappear(appear: Boolean) {
        // Reported as "1" for appear and "2" for disappear.
        val isAppear: String = if (appear) APPEAR else DISAPPEAR
        val now = System.currentTimeMillis()
        // A new formatter on each call avoids sharing a SimpleDateFormat across threads. The time
        // is formatted in the default locale and time zone as "yyyy-MM-dd HH:mm:ss".
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now)
        cardsStatistics?.cardsAppearOrDisappear(
            mapOf(
                KEY_IS_SHOW to isAppear,
                KEY_TIME to time
            )
        )
    }

    /**
     * Upload the statistics event while card item clicked.
     */
    fun uploadCardsItemClicked(
        deviceType: String?, deviceTemplate: String?, menuName: String?
    ) {
        // A null type or template drops the whole click event, and nothing is uploaded.
        val type = deviceType ?: run {
            Logger2.infoWithTag(TAG, "device type is null")
            return
        }
        val template = deviceTemplate ?: run {
            Logger2.infoWithTag(TAG, "device template is null")
            return
        }
        // A null or empty menu name is reported as "device".
        val menu = if (menuName.isNullOrEmpty()) {
            "device"
        } else {
            menuName
        }
        cardsStatistics?.cardsItemClicked(
            mapOf(
                KEY_DEVICE_TYPE_NAME to type,
                KEY_DEVICE_TEMPLATE to template,
                KEY_MENU_NAME to menu
            )
        )
    }

    /**
     * Upload count of how many units are shown on the list.
     */
    fun uploadCardsShowCounts(list: List<Device>) {
        // Only connected devices are counted.
        val type = mutableListOf<Device>()
        // Only the count is sent: 3 devices with 2 connected reports "2".
        for (device in list) {
            if (device.isConnected) {
                type.add(device)
            }
        }

        cardsStatistics?.cardsShowCounts(
            mapOf(KEY_DEVICE_COUNT to type.size.toString())
        )
    }
}
