package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

/**
 * The core process's settings contract: the order of the device cards and which of them are
 * hidden, as JSON lists of device ids from the UI process. SettingsManager serves it.
 */
interface SettingsManagerApi : CoreContract {
    fun onOrderChange(idsJson: String)
    fun onVisibleChange(hideIdsJson: String)
}
