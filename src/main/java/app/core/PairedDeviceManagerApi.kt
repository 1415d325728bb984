package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

import android.os.Bundle

/**
 * The core process's paired-device contract: binding, unbinding and invalidating the binding of
 * a device to the account. PairedDeviceManager serves it; the answers are result bundles.
 */
interface PairedDeviceManagerApi : CoreContract {
    fun onBindDevice(params: Bundle): Bundle
    fun onUnbindDevice(params: Bundle): Bundle
    fun onInvalidBoundStatus(params: Bundle): Bundle
}
