package app.core

import com.oplus.mydevices.domain.entities.cards.QuickCardUpdateEvent
import kotlinx.coroutines.flow.SharedFlow

/**
 * The devices shown on the quick cards and the home screen (QuickCardDeviceManager).
 */
interface QuickCardDeviceApi {

    /** Emits when device data changed and the cards are to be updated. */
    val updateEventFlow: SharedFlow<QuickCardUpdateEvent>

    /** The devices that are not hidden. */
    val allDevices: List<Device>

    fun create()

    fun release()

    /** A device that is not hidden, by id. */
    fun findDevice(deviceId: String): Device?

    fun findDeviceIncludingHidden(deviceId: String): Device?

    fun isNetworkErrorState(): Boolean

    /** All devices, hidden ones included. */
    fun getDevices(): List<Device>

    /** Setting the loading state reloads the devices. */
    fun setLoadingState(isLoading: Boolean)
}
