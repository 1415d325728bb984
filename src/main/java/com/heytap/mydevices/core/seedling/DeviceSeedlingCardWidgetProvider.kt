/*
 * Handles seedling-host callbacks for the device capsule card. Button clicks arrive through call,
 * are reported to capsule statistics and are then routed by capsule type to the injected
 * CapsuleCardClickApi. onShow and onHide set a visibility flag on the shared SeedlingCardHelper,
 * and onUpdateData stores the current card in that helper. onUpdateData also parses a JSON capsule
 * payload and pushes the helper-built JSON back to the host with fixed display options. The other
 * lifecycle callbacks only log.
 */
package com.heytap.mydevices.core.seedling

import android.content.Context
import android.os.Bundle
import app.core.CapsuleCardClickApi
import app.core.Logger2
import app.core.AddressMasker
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.CapsuleBean
import com.heytap.mydevices.statistics.ports.CapsuleStatistics
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType
import com.oplus.pantanal.seedling.SeedlingCardWidgetProvider
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.koin.android.ext.android.inject

class DeviceSeedlingCardWidgetProvider : SeedlingCardWidgetProvider() {

    companion object {
        private const val TAG: String = "DeviceSeedlingCardWidgetProvider"
        /**
         * Bundle keys for a button click: the device id and the capsule type name that selects
         * which click action runs.
         */
        private const val KEY_BUTTON_CLICK_ID: String = "id"
        private const val KEY_BUTTON_CAPSULE_TYPE: String = "type"
        private const val METHOD_CLICK_BUTTON: String = "btnOnClick"
    }

    private val seedlingCardHelper: SeedlingCardHelper by inject()

    private val clickCardEvent: CapsuleCardClickApi by inject()

    /**
     * May be null, and every use goes through a safe call, so when no implementation exists,
     * statistics are skipped without error.
     */
    private val capsuleStatistics: CapsuleStatistics? = Statistics.createApi(CapsuleStatistics::class.java)

    /**
     * Only the button-click method is acted on, and any other method is ignored. The statistics
     * event is recorded whenever a type string is present, even if the type then matches no click
     * action.
     */
    private fun processCall(method: String, arg: String?, bundle: Bundle?) {
        Logger2.info(TAG, "processCall, method: $method, arg: $arg")
        when (method) {
            METHOD_CLICK_BUTTON -> {
                // Because of the "" default, these values are null only when the bundle itself is
                // null.
                val deviceId = bundle?.getString(KEY_BUTTON_CLICK_ID, "")
                val capsuleType = bundle?.getString(KEY_BUTTON_CAPSULE_TYPE, "")
                capsuleType?.let {
                    CapsuleBean(
                        DevicePropUtils.industrialBrand,
                        DevicePropUtils.getDeviceType().typeName,
                        it
                    ).let { bean ->
                        capsuleStatistics?.clickCapsule(bean)
                    }
                }
                // A missing id key still yields "" here, so a known type with no id calls the
                // click API with an empty device id.
                deviceId?.let {
                    // The match is on type-name strings. For example, type =
                    // CapsuleType.SET_ACTIVE.typeName and id = "d1" ends in
                    // clickActiveButton("d1"). An unknown or empty type does nothing.
                    when (capsuleType) {
                        CapsuleType.CONNECT.typeName -> {
                            clickCardEvent.clickConnectButton(it)
                        }

                        CapsuleType.SET_ACTIVE.typeName -> {
                            clickCardEvent.clickActiveButton(it)
                        }

                        else -> {

                        }
                    }
                }
            }

            else -> {

            }
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        Logger2.info(TAG, "call, method: $method, arg: $arg, extras: $extras")
        processCall(method, arg, extras)
        // Click handling runs before the superclass call and does not change the Bundle returned
        // to the caller.
        return super.call(method, arg, extras)
    }

    override fun onCardCreate(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onCardCreate, card: $card")
    }

    override fun onDestroy(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onDestroy")
    }

    override fun onHide(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onHide,isCapsuleShow false")
        // This flag lives on the shared helper, so other users of the helper see whether the
        // capsule is currently hidden or shown.
        seedlingCardHelper.capsuleShow = false
    }

    override fun onShow(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onShow,isCapsuleShow true")
        seedlingCardHelper.capsuleShow = true
    }

    override fun onSubscribed(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onSubscribed")
    }

    override fun onUnSubscribed(context: Context, card: SeedlingCard) {
        Logger2.info(TAG, "onUnSubscribed")
    }

    override fun onCardObserve(context: Context, cards: List<SeedlingCard>) {
        Logger2.info(TAG, "onCardObserve")
    }

    override fun onUpdateData(context: Context, card: SeedlingCard, data: Bundle) {
        Logger2.info(TAG, "onUpdateData, card: $card, data: ${AddressMasker.mask(data.toString())}")
        // The card is stored before parsing, so the helper keeps the latest card even when the
        // payload is missing or invalid.
        seedlingCardHelper.setSeedlingCard(card)
        // A non-string value becomes null through the safe cast, so no update is sent.
        val capsuleInfoStr = data.get("key_capsule_info") as? String?
        val capsuleInfo: CapsuleInfo? = if (capsuleInfoStr.isNullOrBlank()) null else {
            try {
                // Untyped JSON numbers become Long when integral and Double otherwise, instead of
                // Gson's default of always Double.
                val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                gson.fromJson(capsuleInfoStr, CapsuleInfoTypeToken().type)
            } catch (e: Exception) {
                // Parse errors are logged and swallowed, and the resulting null means no update is
                // pushed.
                Logger2.error(e)
                null
            }
        }
        capsuleInfo?.let {
            val jsonInfo = seedlingCardHelper.buildCapsuleJson(it)
            val options = SeedlingCardOptions().apply {
                isMilestone = true
                // show type 2 only requests the panel when the display check allows it
                isRequestShowPanel = it.showType != 2 || DisplayUtils.isTopFullScreen()
                grade = 4
                // Keeps the card off the lock-screen status bar and notification hosts.
                lockScreenShowHostMap = mapOf(
                    SeedlingHostEnum.StatusBar to false,
                    SeedlingHostEnum.Notification to false,
                )
            }
            updateData(card, jsonInfo, options)
        }
    }

    /**
     * Subclassing TypeToken captures CapsuleInfo as the Gson target type.
     */
    class CapsuleInfoTypeToken : TypeToken<CapsuleInfo>()

}
