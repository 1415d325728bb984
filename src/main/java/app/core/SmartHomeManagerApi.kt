/*
 * Separates the card lifecycle from user actions. create and release come from UiContract. Pausing
 * and resuming follow which devices' cards and panels are on screen. The remaining methods carry
 * control, binding, links, clicks and device-count checks through to the smart-home side.
 */
package app.core

import com.oplus.mydevices.domain.entities.contract.UiContract

/**
 * The UI process's smart-home contract: the smart-home devices' cards, their control and
 * binding. SmartHomeManager serves it.
 */
interface SmartHomeManagerApi : UiContract {
    override fun create()
    override fun release()
    fun pauseCards(devices: List<Device>)
    fun resumeCards(devices: List<Device>, location: String)
    fun onPanelResume(deviceIds: List<String>, host: String)
    fun onPanelPause(host: String)
    fun ctrlDevice(deviceId: String, productId: String, code: String, inputCode: Int, value: Any)
    fun bindDevice(device: Device, location: String)
    /**
     * Progress comes back only through the three callbacks, and the error message may be null.
     */
    fun unbindDevice(
        device: Device,
        onStart: () -> Unit,
        onError: (Int, String?) -> Unit,
        onSuccess: () -> Unit
    )
    fun openUri(uri: String, location: String)
    fun checkDeviceCount(type: Int, location: String): Boolean
    fun clickDevice(
        device: Device,
        clickType: String,
        cardLocation: String,
        clickDetails: String,
        popupState: String?
    )
}
