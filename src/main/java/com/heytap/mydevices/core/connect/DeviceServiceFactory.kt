/*
 * Picks the DeviceService implementation for a Device, either from the bit flags of its connect
 * protocol or from its source type. The scanner, profile manager and synergy scanner are injected
 * by Koin on first access and shared by every service this singleton creates. Both factory methods
 * return null when no branch matches, so callers must handle that.
 */
package com.heytap.mydevices.core.connect

import app.core.BtProfileManager
import app.core.BluetoothScanner
import app.core.Device
import app.core.SynergyDeviceService
import app.core.DeviceService
import app.core.LocalDeviceService
import app.core.OpScanner
import com.oplus.mydevices.domain.entities.device.SourceType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DeviceServiceFactory : KoinComponent
{
    val profileManager : BtProfileManager by inject()
    val btScanner : BluetoothScanner by inject()
    val synergyManager : OpScanner by inject()

    /**
     * 根据设备的连接属性创建连接服务
     */
    fun createService(device: Device): DeviceService?
    {
        // Flags are tested in the fixed order 1, 4, 8, 2 and the first set bit wins; for example,
        // a protocol of 10 (bits 8 and 2) yields 8 and so a Bluetooth service.
        val protocolType = getConnectProtocolType(device)

        return when (protocolType)
        {
            1 ->
            {
                LocalDeviceService(device)
            }
            8 ->
            {
                BluetoothDeviceService(device, btScanner, profileManager)
            }
            2 ->
            {
                AppDeviceService(device)
            }

            else -> null
        }
    }

    /**
     * 使用Device.sourceType创建服务
     */
    fun createServiceBySourceType(device: Device): DeviceService?
    {
        // Source types other than the three listed still get a synergy service when the device
        // reports itself as a synergy device.
        return when (device.sourceType)
        {
            SourceType.DEVICE_APP ->
            {
                AppDeviceService(device)
            }
            SourceType.OP_SYNERGY ->
            {
                SynergyDeviceService(device, synergyManager)
            }

            SourceType.BLUETOOTH ->
            {
                BluetoothDeviceService(device, btScanner, profileManager)
            }

            else -> if(device.isSynergyDevice) SynergyDeviceService(device, synergyManager) else null
        }
    }

    fun getConnectProtocolType(device: Device): Int
    {
        val protocol = device.getConnectProtocol()

        if ((protocol and 1) == 1)
        {
            return 1
        }

        if ((protocol and 4) == 4)
        {
            return 4
        }

        if ((protocol and 8) == 8)
        {
            return 8
        }

        if ((protocol and 2) == 2)
        {
            return 2
        }

        return -1
    }
}
