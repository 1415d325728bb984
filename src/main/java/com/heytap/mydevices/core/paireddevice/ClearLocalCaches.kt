/*
 * Empties the repository's sp store, database and in-memory device cache.
 */
package com.heytap.mydevices.core.paireddevice

suspend fun PairedDeviceRepository.clearLocalCaches() {
    spDataSource.clearPairedDevices()
    dbDataSource.clearPairedDevices()
    cachedDevices.clear()
}
