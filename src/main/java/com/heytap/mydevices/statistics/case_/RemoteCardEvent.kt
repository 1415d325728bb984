/*
 * Reports remote card usage events (binding, clicks, display, subscribe and unsubscribe) to a
 * statistics service. Each public method builds its string values on the caller's thread, then
 * launches a coroutine on a shared IO scope that passes a map of string keys to values to a
 * RemoteCardStatistics instance. That instance is created lazily on first use and is reached
 * through a safe call, so no event is sent while it is null. Only bindCard catches and logs
 * exceptions from the send.
 */
package com.heytap.mydevices.statistics.case_

import kotlinx.coroutines.Dispatchers
import app.core.Device
import app.core.Logger2
import kotlinx.coroutines.SupervisorJob
import com.heytap.mydevices.statistics.Statistics
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object RemoteCardEvent {

    private const val TAG = "RemoteCardEvent"
    /**
     * The SupervisorJob keeps one failed event coroutine from cancelling the scope or its other
     * children.
     */
    private val mWorkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private const val VALUE_SPLIT = ","

    //key
    private const val KEY_CARD_TYPE = "key_card_type"
    private const val KEY_CARD_DESC = "key_card_desc" // 卡片设备描述
    private const val KEY_CARD_HOST = "key_card_host" //卡片host
    private const val KEY_CARD_COUNT = "key_card_count" //卡片订阅的数量
    private const val KEY_CARD_CLICK_TYPE = "key_card_click_type" //卡片的点击类型：区分导航、控制、其他功能标签点击
    private const val KEY_DEVICE_TYPE = "key_device_type" //设备一级限定词
    private const val KEY_DEVICE_STATUS = "key_device_status"
    private const val KEY_CARD_DISPLAY = "key_show" //卡片状态1是显示，0 是不显示

    /**
     * Callers pass these codes as the clickType argument of cardsClicked.
     */
    const val CLICK_TYPE_NAVIGATION = "1"
    const val CLICK_TYPE_CONTROL = "2"
    const val CLICK_TYPE_OTHER_BUTTON = "3"

    const val CARDS_EMPTY = "empty"

    //设备状态
    private const val STATUS_DISCONNECT = 0
    private const val STATUS_CONNECTABLE = 1
    private const val STATUS_CONNECTED = 2
    private const val STATUS_SYNERGY = 3


    /**
     * The lazy delegate uses its default synchronized mode, so concurrent first events share one
     * created instance.
     */
    private  val remoteCardStatistics by lazy {
        Statistics.create(RemoteCardStatistics::class.java)
    }

    /**
     * Only synergy devices can report CONNECTABLE or SYNERGY. For example, a synergy device in
     * CONNECTED gives "2", and in any state other than the three listed gives "0". A non-synergy
     * device gives "2" if connected and "0" otherwise.
     */
    private fun getDeviceStatus(sw: Device):String{
        var status = STATUS_DISCONNECT
        if(sw.isSynergyDevice) {
            when(sw.deviceConnectState) {
                ConnectState.COORDINATED -> {
                    status = STATUS_SYNERGY
                }
                ConnectState.CONNECTED -> {
                    status = STATUS_CONNECTED
                }
                ConnectState.DISCOVERED -> {
                    status = STATUS_CONNECTABLE
                }
                else -> {}
            }
        } else if(sw.isConnected) {
            status = STATUS_CONNECTED
        }
        return status.toString()
    }

    /**
     * Shifts the host value down by one, so a host of 1 is reported as "0". The other events send
     * their raw Int host unchanged.
     */
    private fun getEventHost(host: CardHost): String {
        return (host.host -1).toString()
    }

    fun bindCard(cardType: Int, host: Int, device: Device?) {
        // A null device becomes an empty list, so the description is reported as CARDS_EMPTY.
        val cardDesc = getCardDesc(if (device == null) listOf() else listOf<Device>(device))
        mWorkScope.launch {
            try {
                remoteCardStatistics?.bindCard(
                    mapOf(
                        KEY_CARD_TYPE to "$cardType",
                        KEY_CARD_DESC to cardDesc,
                        KEY_CARD_HOST to "$host"
                    )
                )
            } catch (e:Exception) {
                // The failure is logged here and not rethrown, so it never reaches the scope.
                Logger2.error(TAG, "bind event err!", e)
            }
        }
    }

    fun cardsClicked(cardSpec: CardSpec, host: CardHost, list: List<Device>, clickType: String) {
        val cardDesc = getCardDesc(list)
        // The device types and statuses form comma-joined lists in the same order as the devices.
        // An empty list gives "" for both, while the description is "empty".
        val deviceTypes = list.joinToString(separator = VALUE_SPLIT) {
            it.deviceType.typeName
        }
        val deviceStatus = list.joinToString(separator = VALUE_SPLIT) {
            getDeviceStatus(it)
        }
        mWorkScope.launch {
            remoteCardStatistics?.cardsClicked(
                mapOf(
                    KEY_CARD_TYPE to "${cardSpec.spec}",
                    KEY_CARD_DESC to cardDesc,
                    KEY_CARD_HOST to getEventHost(host),
                    KEY_CARD_CLICK_TYPE to clickType,
                    KEY_DEVICE_TYPE to deviceTypes,
                    KEY_DEVICE_STATUS to deviceStatus,
                )
            )
        }
    }

    /**
     * 卡片是否展示
     */
    fun displayCards(cardType: Int, host: Int, list: List<Device>, show: Boolean) {
        val cardDesc = getCardDesc(list)
        mWorkScope.launch {
            // The show flag is sent as "1" or "0" under the key_show key.
            remoteCardStatistics?.cardsResume(
                mapOf(
                    KEY_CARD_TYPE to "$cardType",
                    KEY_CARD_DESC to cardDesc,
                    KEY_CARD_HOST to "$host",
                    KEY_CARD_DISPLAY to (if (show) 1 else 0).toString()
                )
            )
        }

    }

    /**
     * Builds productId:modelId pairs joined by commas, with no trailing comma. For example,
     * devices (A, M1) and (B, M2) give "A:M1,B:M2". An empty list returns CARDS_EMPTY.
     */
    internal fun getCardDesc(list: List<Device>): String {
        if (list.isEmpty()) {
            return CARDS_EMPTY
        }
        val cardsDes = StringBuilder()
        list.forEachIndexed { index, it ->
            cardsDes.append(it.deviceProductId)
            cardsDes.append(":")
            cardsDes.append(it.deviceModelId)
            if (index != list.size - 1) {
                cardsDes.append(",")
            }
        }
        return cardsDes.toString()
    }

    /**
     * The subscription count is sent as a decimal string next to the same type, description and
     * host keys that unSubscribeCard uses.
     */
    fun subscribeCard(cardType: Int, host: Int, count: Int, list: List<Device>) {
        val cardDesc = getCardDesc(list)
        mWorkScope.launch {
            remoteCardStatistics?.cardsSubscribe(
                mapOf(
                    KEY_CARD_TYPE to "$cardType",
                    KEY_CARD_DESC to cardDesc,
                    KEY_CARD_HOST to "$host",
                    KEY_CARD_COUNT to "$count"
                )
            )
        }
    }


    /**
     * This sends the same payload shape as subscribeCard, but through the cardsUnSubscribe call.
     */
    fun unSubscribeCard(cardType: Int, host: Int, count: Int, list: List<Device>) {
        val cardDesc = getCardDesc(list)
        mWorkScope.launch {
            remoteCardStatistics?.cardsUnSubscribe(
                mapOf(
                    KEY_CARD_TYPE to "$cardType",
                    KEY_CARD_DESC to cardDesc,
                    KEY_CARD_HOST to "$host",
                    KEY_CARD_COUNT to "$count"
                )
            )
        }
    }

}
