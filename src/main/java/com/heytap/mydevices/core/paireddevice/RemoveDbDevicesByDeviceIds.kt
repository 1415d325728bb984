/*
 * Passes removal of the listed device ids to the database source only.
 */
package com.heytap.mydevices.core.paireddevice

suspend fun PairedDeviceRepository.removeDbDevicesByDeviceIds(deviceIds: List<String>) {
    dbDataSource.removeByDeviceIds(deviceIds)
}
