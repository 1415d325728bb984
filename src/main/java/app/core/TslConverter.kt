package app.core

import com.oplus.mydevices.domain.entities.compat.DeviceModel
import com.oplus.mydevices.domain.entities.device.TSLItem

/**
 * Turns a device app's DeviceModel into TSL items kept by key.
 */
interface TslConverter {

    fun getTslItems(): HashMap<String, TSLItem>

    fun convert(deviceModel: DeviceModel)

    fun getTslList(): List<TSLItem> = getTslItems().values.toList()

    fun findItem(key: String): TSLItem? = getTslItems()[key]
}
