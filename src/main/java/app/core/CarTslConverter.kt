/*
 * Turns a car device's JSON status payload into TSL items keyed by TSL id, and maps car control
 * instruction ids to the TSL id each one affects. convert parses deviceModel.data as CarStatusInfo
 * and fills the map through putTsl. getTslItems returns that same live map, so callers read it
 * after convert. Entries from earlier convert calls stay in the map, and writing a repeated key
 * overwrites the old item.
 */
package app.core

import com.oplus.mydevices.domain.entities.cards.InstructionType
import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.CarStatusInfo
import com.oplus.mydevices.domain.entities.device.TSLItem

class CarTslConverter : TslConverter {

    override fun getTslItems(): HashMap<String, TSLItem> {
        return tslItems
    }

    private val tslItems = HashMap<String, TSLItem>()
    override fun convert(deviceModel: DeviceModel) {
        // If the data field is null, or parsing yields null, the method logs and returns before
        // any item is written.
        val statusInfo = deviceModel.data?.let { JsonUtils.fromJson(it, CarStatusInfo::class.java) }
        if (statusInfo == null) {
            Logger2.forest.logWithTag(
                TAG, "Convert CarStatusInfo failed."
            )
            return
        }

        // 总续航里程
        putTsl("remainingRange_23296_1", statusInfo.totalEnduranceMileage)
        // A negative mileage marks a range the car does not report, so a value of 0 is still
        // written but -1 is skipped.
        if (statusInfo.batteryEnduranceMileage >= 0) {
            // 纯电续航里程，不存在时不提供
            putTsl("elecRemainingRange_23296_3", statusInfo.batteryEnduranceMileage)
        }
        if (statusInfo.oilEnduranceMileage >= 0) {
            // 油车续航里程，不存在时不提供
            putTsl("oilRemainingRange_23296_2", statusInfo.oilEnduranceMileage)
        }
        // 汽车电池信息
        deviceModel.batteryInfoList?.getOrNull(0)?.apply {
            // Only the first battery entry is used, and a null or empty battery list writes
            // neither battery item.
            putTsl("batteryCharging_1280_2", charge)
            putTsl("batteryLevel_1280_1", value)
        }
    }

    private fun putTsl(key: String, value: Any?) {
        val item = TSLItem(key, value)
        tslItems[key] = item
    }

    companion object {
        private const val TAG = "CarTslConverter"

        /**
         * The -1 and -0 suffixed forms of each instruction name map to the same TSL id; for
         * example, the CAR_DOOR name plus "-0" gives lockStatus_23296_5. Any other id returns
         * null.
         */
        fun getTslIdForInstruction(instructionId: String): String? {
            return when (instructionId) {
                // 车锁
                (InstructionType.CAR_DOOR.instName + "-1"),
                (InstructionType.CAR_DOOR.instName + "-0")
                -> {
                    "lockStatus_23296_5"
                }
                // 车窗
                (InstructionType.ALL_WINDOW.instName + "-1"),
                (InstructionType.ALL_WINDOW.instName + "-0")
                -> {
                    "windowOnOff_23296_4"
                }
                // 车空调
                (InstructionType.AC_TEMP.instName + "-1"),
                (InstructionType.AC_TEMP.instName + "-0")
                -> {
                    "power_1536_1"
                }
                // 车寻车
                (InstructionType.CAR_HORN_AND_FLASH.instName + "-1"),
                (InstructionType.CAR_HORN_AND_FLASH.instName + "-0")
                -> {
                    "findCar_23296_7"
                }
                else -> {
                    null
                }
            }
        }
    }
}
