/*
 * Turns a broadcast carrying a JSON device description into a noise-reduction mode change on a
 * Bluetooth device. onReceive moves the work to an IO coroutine and reads type, mac and product
 * fields from the "extra" JSON. It passes them to sendNoiseReductionCommand, which validates them
 * and parses the type. checkAndApplyNoiseReduction then reads two extended feature statuses for
 * the address and either shows a toast refusing modes 5 and 10 or writes the mode through
 * OplusBluetoothAdapterWrapper. The companion functions keep no state, so they work the same when
 * called without a receiver instance.
 */
package com.heytap.mydevices.core.bluetooth.noisereduction

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import app.core.Logger2
import app.core.StringRes
import com.heytap.mydevices.core.bluetooth.BluetoothDeviceExt
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class NoiseReductionCommand : BroadcastReceiver() {

    companion object {
        private const val TAG = "NoiseReductionCommand"

        /**
         * An empty type, mac, realName or productId stops the command with only a log entry.
         * melodyFrom is passed along unchecked and may be null.
         */
        fun sendNoiseReductionCommand(
            context: Context,
            type: String?,
            mac: String?,
            productId: String?,
            realName: String?,
            melodyFrom: String?
        ) {
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(realName) || TextUtils.isEmpty(productId)) {
                Logger2.forest.errorWithTag(
                    TAG,
                    "sendNoiseReductionCommand parameter error, contain null content"
                )
                return
            }

            // A non-numeric type such as "abc" becomes -1. Because -1 is also the rejection value
            // checked below, a type string of "-1" is turned away the same way.
            val parseInt: Int = try {
                type!!.toInt()
            } catch (e: NumberFormatException) {
                Logger2.forest.errorWithTag(
                    TAG, "sendNoiseReductionCommand parseInt type is invalid : $type"
                )
                -1
            }

            if (parseInt == -1) {
                Logger2.forest.errorWithTag(
                    TAG, "sendNoiseReductionCommand parseInt type is invalid : $type"
                )
                return
            }
            checkAndApplyNoiseReduction(context, parseInt, mac, melodyFrom, productId)
        }

        private fun checkAndApplyNoiseReduction(
            context: Context,
            mode: Int,
            mac: String?,
            melodyFrom: String?,
            productId: String?
        ) {

            // mac is non-null here because sendNoiseReductionCommand returns early on an empty
            // one.
            val earStatus = OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(
                mac!!,
                2048
            )
            val oneEarNoiseStatus = OplusBluetoothAdapterWrapper.getExtendFeatureStatusByAddress(
                mac,
                8192
            )
            // Only a status of exactly 0 counts as true. Any other value, including a negative
            // one, gives false.
            val oneEarNoiseState = oneEarNoiseStatus == 0
            Logger2.forest.debugWithTag(
                TAG,
                "beforeSetNoiseReductionCom earStatus $earStatus oneEarNoiseState $oneEarNoiseState"
            )
            // Ear states 1 and 2 depend on the one-ear noise state, state 3 always blocks modes 5 and 10
            val noiseModeBlocked: Boolean =
                if (earStatus == 1 || earStatus == 2) oneEarNoiseState else earStatus == 3

            // For example, mode 5 with earStatus 3 is refused, and so is mode 10 with earStatus 1
            // and a second status of 0. Mode 5 with earStatus 1 and a second status of 1, or with
            // earStatus 0, goes on to apply. Modes other than 5 and 10 are never refused.
            if (noiseModeBlocked && (mode == 5 || mode == 10)) {
                val stringId =
                    if (productId == "A2096") StringRes.noiseModeUnavailableA2096 else StringRes.noiseModeUnavailable
                // The toast is posted to the main looper because this runs on the IO dispatcher
                // started in onReceive.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show()
                }
                return
            }

            applyNoiseReduction(mac, mode)

        }

        private fun applyNoiseReduction(mac: String, mode: Int) {
            // The mode is mapped by BluetoothDeviceExt.toDeviceModeCode and written under feature
            // 4. The result of the write is not checked.
            OplusBluetoothAdapterWrapper.setExtendFeatureStatus(
                mac,
                4,
                BluetoothDeviceExt.toDeviceModeCode(mode)
            )
        }

    }

    private val scope: CoroutineScope = MainScope()

    override fun onReceive(context: Context, intent: Intent) {
        Logger2.forest.debugWithTag(TAG, "onReceive ${intent.action}")
        scope.launch(Dispatchers.IO) {
            try {
                val extras = intent.extras
                if (extras == null) {
                    Logger2.forest.infoWithTag(TAG, "extra data is null")
                    return@launch
                }

                val deviceInfo = extras.getString("extra")
                if (deviceInfo == null) {
                    Logger2.forest.errorWithTag(TAG, "deviceInfo is null")
                    return@launch
                }

                val melodyFrom = extras.getString("melody_from")
                // Malformed JSON or a missing key throws JSONException, which the first catch
                // logs. Runtime failures in the Bluetooth calls land in the second catch.
                val jsonObject = JSONObject(deviceInfo)
                val type = jsonObject.getString("type")
                val mac = jsonObject.getString("mac")
                val productName = jsonObject.getString("product_name")
                val productId = jsonObject.getString("product_id")
                // realName feeds only the log and the emptiness check, so an empty class string
                // for this address stops the command.
                val realName = OplusBluetoothAdapterWrapper.getBluetoothClassString(mac)

                Logger2.forest.debugWithTag(
                    TAG,
                    "realName:$realName productName:$productName productId:$productId type:$type"
                )
                sendNoiseReductionCommand(context, type, mac, productId, realName, melodyFrom)
            } catch (e: JSONException) {
                Logger2.forest.errorWithTag(TAG, "onReceive failed: JSON parsing error", e)
            } catch (e: RuntimeException) {
                Logger2.forest.errorWithTag(TAG, "onReceive failed", e)
            }
        }
    }
}
