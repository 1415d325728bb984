/*
 * Passes the ssoid removal to the database source; cache and sp store untouched.
 */
package com.heytap.mydevices.core.paireddevice

suspend fun PairedDeviceRepository.removeDbDeviceBySsoid(ssoid: String) {
    dbDataSource.removeBySsoid(ssoid)
}
