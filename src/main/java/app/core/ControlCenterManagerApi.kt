package app.core

import android.os.Bundle
import com.oplus.mydevices.domain.entities.contract.CoreContract

/**
 * The core's contract for the control centre's device panel: its device list and icons, the
 * panel's resume and pause, and the device count written to the settings. Each answer is a result
 * bundle.
 */
interface ControlCenterManagerApi : CoreContract {
    fun getPanelDeviceList(extras: Bundle): Bundle

    fun getDeviceIcon(extras: Bundle): Bundle

    fun resumePanel(extras: Bundle): Bundle

    fun pausePanel(extras: Bundle): Bundle

    fun writeDevicesNumToSettings(): Bundle
}
