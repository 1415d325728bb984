/*
 * Drives a single capsule card through SeedlingTool. It starts, updates and ends that card under
 * one intent action and keeps the current CapsuleInfo together with a shown flag. Starting always
 * sends an end first, then a START intent that carries the capsule as JSON and init data built by
 * the data producer. The result reaches the caller's function through IntentResultCallback.
 * Updates go out only when capsuleShow is true and a card has been passed to setSeedlingCard. The
 * data producer is chosen lazily, once, by OS version.
 */
package com.heytap.mydevices.core.seedling

import app.core.AppDispatchers
import app.core.CachePathProvider
import app.core.DeviceIconConverterApi
import app.core.DeviceRegistry
import app.core.JsonUtils
import app.core.Logger2
import app.core.OplusVersion
import app.core.SeedlingCardDataProducer
import app.core.SeedlingCardDataProducerExtended

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class SeedlingCardHelper(
    private val deviceIconConverter: DeviceIconConverterApi,
    private val devicesManagerUsecase: DeviceRegistry,
    private val path: CachePathProvider,
) {

    /**
     * Set by sendStartSeedling and sendStartUpdateSeedling, and cleared to null by
     * sendEndSeedling; only this class can assign it.
     */
    var capsuleInfo: CapsuleInfo? = null
        private set
    /**
     * This class only ever resets the flag to false, so some caller must set it true once the card
     * is shown, or every update is dropped.
     */
    var capsuleShow: Boolean = false
    /**
     * Handle for the card on screen; sendStartUpdateSeedling can send nothing until
     * setSeedlingCard supplies it.
     */
    private var seedlingCard: SeedlingCard? = null

    /**
     * Both support checks run once on first use, and their results are cached for the life of this
     * helper.
     */
    private val supportFluidFeature: Boolean by lazy { DevicePropUtils.isFluidEntrySupported() }
    private val supportFluidCloud: Boolean by lazy {
        SeedlingTool.isSupportFluidCloud(BaseApplication.context)
    }

    /**
     * Chosen on first access, the extended producer when the OS version check passes, the base
     * producer otherwise; the choice never changes afterwards.
     */
    val seedlingCardBaseData: SeedlingCardDataProducer by lazy {
        if (OplusVersion.isOsVersionAtLeast34()) {
            SeedlingCardDataProducerExtended(
                deviceIconConverter,
                devicesManagerUsecase,
                path
            )
        } else {
            SeedlingCardDataProducer(deviceIconConverter, devicesManagerUsecase, path)
        }
    }

    /**
     * Registers for results on the same action string that start and end use, launched on a
     * background dispatcher so construction does not wait for it.
     */
    init {
        CoroutineScope(AppDispatchers.default).launch {
            Logger2.debugWithTag(TAG, "registerIntentResultCallback")
            SeedlingTool.registerResultCallBack(
                BaseApplication.context,
                *arrayOf("pantanal.intent.business.app.system.HEADSET_CONNECTION")
            )
        }
    }

    fun buildCapsuleJson(capsuleInfo: CapsuleInfo): JSONObject = seedlingCardBaseData.buildCapsuleJson(capsuleInfo)

    /**
     * True only for a non-empty mac while the capsule is shown and the stored capsule has the same
     * mac; an empty mac gives false even if the stored mac is also empty.
     */
    fun isCurrentCapsuleMac(mac: String?): Boolean {
        return !mac.isNullOrEmpty() && capsuleShow && capsuleInfo?.mac == mac
    }

    fun isSupportFluidCloud(): Boolean = supportFluidCloud

    fun isSupportFluidFeature(): Boolean = supportFluidFeature

    fun isSupportSeedling(): Boolean {
        Logger2.debugWithTag(
            TAG,
            "SupportSeedling, isSupportFluid: " + isSupportFluidFeature() + ", isSupportSeedlingCard: " + isSupportFluidCloud()
        )
        // Seedling support needs both the fluid entry property and fluid cloud support.
        return isSupportFluidFeature() && isSupportFluidCloud()
    }

    /**
     * State is cleared before END is sent, so isCurrentCapsuleMac returns false at once, whatever
     * the host does with the intent.
     */
    fun sendEndSeedling() {
        Logger2.debugWithTag(TAG, "sendEndSeedling")
        capsuleShow = false
        capsuleInfo = null
        SeedlingTool.sendSeedling(
            BaseApplication.context,
            SeedlingIntent(
                System.currentTimeMillis(),
                "pantanal.intent.business.app.system.HEADSET_CONNECTION",
                SeedlingIntentFlagEnum.END
            )
        )
    }

    /**
     * Any current card is ended first, which also sets capsuleShow to false. The optional function
     * receives the action, the flag and whether the result code was success.
     */
    fun sendStartSeedling(capsuleInfo: CapsuleInfo, triFunction: ((String, Int, Boolean) -> Unit)?) {
        sendEndSeedling()
        this.capsuleInfo = capsuleInfo

        val extraData = JSONObject().apply {
            put("key_capsule_info", JsonUtils.toJson(capsuleInfo))
        }
        val options = SeedlingCardOptions().apply {
            isMilestone = true
            // Any showType other than 2 requests the panel; showType 2 requests it only when the
            // top app is full screen. For example, showType 1 gives true, and showType 2 without
            // full screen gives false.
            isRequestShowPanel = capsuleInfo.showType != 2 || DisplayUtils.isTopFullScreen()
            lockScreenShowHostMap = mapOf(
                SeedlingHostEnum.StatusBar to false,
                SeedlingHostEnum.Notification to false
            )
        }
        // extraData carries the whole capsule under one key, while initData is whatever the
        // producer builds for a first display.
        val initData = seedlingCardBaseData.buildInitDataJson(capsuleInfo)

        SeedlingTool.sendSeedling(
            BaseApplication.context,
            SeedlingIntent(
                System.currentTimeMillis(),
                "pantanal.intent.business.app.system.HEADSET_CONNECTION",
                SeedlingIntentFlagEnum.START,
                extraData,
                initData,
                options
            ),
            IntentResultCallback(triFunction)
        )
        Logger2.debugWithTag(TAG, "sendStartSeedlingIntent, capsuleInfo: $capsuleInfo")
    }

    fun sendStartUpdateSeedling(capsuleInfo: CapsuleInfo) {
        if (!capsuleShow) {
            Logger2.logTagged(TAG, "sendStartUpdateSeedling, isCapsuleShow is false!")
            return
        }
        // The capsule is stored before the card check, so it changes even when no update is sent.
        this.capsuleInfo = capsuleInfo
        val card = seedlingCard
        if (card != null) {
            val options = SeedlingCardOptions().apply {
                isMilestone = true
                isRequestShowPanel = capsuleInfo.showType != 2 || DisplayUtils.isTopFullScreen()
                lockScreenShowHostMap = mapOf(
                    SeedlingHostEnum.StatusBar to false,
                    SeedlingHostEnum.Notification to false
                )
                // Unlike the start options, updates also set grade to 4.
                grade = 4
            }
            val updateData = buildCapsuleJson(capsuleInfo)
            SeedlingTool.updateData(card, updateData, options)
            Logger2.debugWithTag(TAG, "sendStartUpdateSeedling, capsuleInfo: $capsuleInfo")
        } else {
            Logger2.logTagged(TAG, "sendStartUpdateSeedling, seedlingCard == null!")
        }
    }

    fun setSeedlingCard(card: SeedlingCard?) {
        seedlingCard = card
    }

    class IntentResultCallback(
        private val callback: ((String, Int, Boolean) -> Unit)?,
    ) : IIntentResultCallBack {

        /**
         * Result code 0 reports true and 1 reports false to the function; nothing happens when the
         * function is null.
         */
        override fun onIntentResultCodeCallBack(action: String, flag: Int, resultCode: Int) {
            Logger2.debugWithTag(TAG, "onIntentResultCodeCallBack, flag: $flag, resultCode: $resultCode")
            // 0: success, 1: failure, 2: repeated action
            when (resultCode) {
                0 -> {
                    callback?.invoke(action, flag, true)
                }
                1 -> {
                    callback?.invoke(action, flag, false)
                }
                // A repeated action is only logged, and any code other than 0, 1 or 2 is ignored
                // without a log or a callback.
                2 -> {
                    Logger2.logTagged(TAG, "onIntentResultCodeCallBack, DECISION_RESULT_REPEATED_ACTION")
                }
            }
        }
    }

    companion object {
        private const val TAG = "SeedlingCardHelper"
    }
}
