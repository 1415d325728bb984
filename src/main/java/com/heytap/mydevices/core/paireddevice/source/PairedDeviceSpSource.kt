/*
 * Keeps a backup of the paired device list as one encrypted JSON string in a multi-process
 * settings store, under group "cache_paired_device" and key "paired_device". Only whole-list
 * writes are supported: savePairedDeviceList replaces the stored value, removeByDeviceIds loads,
 * filters and saves it back, and loadPairedDevices decodes and parses it. Per-device update and
 * save return code 1 without touching the store.
 */
package com.heytap.mydevices.core.paireddevice.source

import app.core.CardSettingsStore
import app.core.ZipCodec
import app.core.Logger2
import app.core.PairedDeviceSource
import app.core.StringExtKt
import app.core.toJson2
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 *
 * Class: PairedDeviceSpSource
 * Description: 备份配对设备列表到SP
 */
class PairedDeviceSpSource(private val multiProcessSp: CardSettingsStore) :
    PairedDeviceSource {
    companion object {
        private const val TAG = "PairedDeviceSpSource"
    }

    /**
     * Not supported: returns code 1 with data false, and isAllData is ignored.
     */
    override suspend fun updatePairedDevice(
        pairedDevice: PairedDevice,
        isAllData: Boolean
    ): BaseResponse<Any> {
        Logger2.w(TAG, "Not implement update paired device")
        return BaseResponse(1, data = false)
    }

    override suspend fun savePairedDeviceList(
        devices: List<PairedDevice>,
        isAllData: Boolean
    ): BaseResponse<Any> {
        Logger2.w(TAG, "savePairedDeviceList")
        // 目前只支持全量更新
        if (devices.isEmpty()) {
            clearPairedDevices()
        } else {
            // If serialization gives null, this returns code 1 and leaves the previous cache as it
            // was.
            val pairedDevicesJson = devices.toJson2() ?: return BaseResponse(1)
            // The encryptor yields a key, an IV and the ciphertext, and only the ciphertext is
            // written to the store.
            val (key, iv, encryptedStr) = ZipCodec.encryptor.encrypt(pairedDevicesJson)
            // A blank key or IV counts as failed encryption.
            if (key.isNotBlank() && iv.isNotBlank()) {
                multiProcessSp.putString("cache_paired_device",
                    "paired_device",
                    encryptedStr)
            } else {
                Logger2.e(TAG, "encrypt pairedDevicesJson failed, clear cache and return failed")
                clearPairedDevices()
                return BaseResponse(1)
            }
        }
        return BaseResponse(0)
    }

    override suspend fun savePairedDevice(
        pairedDevice: PairedDevice,
        isAllData: Boolean
    ): BaseResponse<Any> {
        Logger2.e(TAG, "Don't save paired device to sp one by one")
        //单条更新暂不支持
        return BaseResponse(1)
    }

    suspend fun removeByDeviceIds(deviceId: List<String?>, isAllData: Boolean): Boolean {
        Logger2.w(TAG, "removeByDeviceIds")
        // Indexing by deviceId keeps only the last entry for a duplicated id. For example, stored
        // [A, B, C] with ids [B, X] saves [A, C], and X is ignored. If the load gives null data,
        // an empty list is saved, which clears the cache.
        val deviceList = (loadPairedDevices().data ?: emptyList()).associateBy { it.deviceId }.toMutableMap()
        deviceId.forEach { deviceList.remove(it) }
        // The save's response code is not read, so the method returns true whatever it was.
        savePairedDeviceList(deviceList.values.toList())
        return true
    }

    /**
     * 清空配对设备列表缓存
     */
    fun clearPairedDevices() {
        multiProcessSp.remove("cache_paired_device",
            "paired_device"
        )
    }

    /**
     * 加载配对设备列表缓存
     */
    suspend fun loadPairedDevices(): BaseResponse<List<PairedDevice>?> {
        val pairedDevicesJson = multiProcessSp.getString(
            "cache_paired_device",
            "paired_device",
            ""
        )
        // A missing value gives an empty list, while data that cannot be decoded or parsed gives
        // null, so callers can tell an empty cache from an unreadable one.
        if (pairedDevicesJson.isBlank()) {
            return BaseResponse(0, data = emptyList())
        }
        // The stored string is split into a pair for ZipCodec.decode, and a null or blank result
        // is reported as null data with code 0.
        val decryptStr = ZipCodec.decode(StringExtKt.splitToPair(pairedDevicesJson))
        return if (decryptStr.isNullOrBlank()) {
            BaseResponse(0, data = null)
        } else {
            // LONG_OR_DOUBLE makes Gson read numbers in untyped fields as Long when they are
            // integral and as Double otherwise, instead of always as Double.
            try {
                // 从json串反序列为配对设备列表
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()

                // The TypeToken subclass keeps the List<PairedDevice> element type, which erasure
                // would otherwise lose.
                val value = gson.fromJson<List<PairedDevice>>(decryptStr, PairedDeviceListTypeToken().type)
                BaseResponse(0, data = value)
            } catch (e: Exception) {
                // 解析出异常结果 返回null 防止崩溃
                Logger2.throwable(e)
                BaseResponse(0, data = null)
            }
        }
    }

    /**
     * 设备列表缓存结构，用于反序列化
     */
    private class PairedDeviceListTypeToken : TypeToken<List<PairedDevice>>()
}
