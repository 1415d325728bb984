/*
 * Connects inter-process settings messages and device registry events to DeviceVisibilityManager.
 * create registers a ProcessorCallback built around this instance with InterProcessorPool and
 * subscribes to the registry. release undoes both, removing the callback by its methodName, so the
 * two calls go in pairs. JSON id lists from onOrderChange and onVisibleChange are parsed with Gson
 * into string lists and passed on as the order list or the hidden ids. A newly added device has
 * its id moved into the shown ids.
 */
package app.core

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.ipc.InterProcessorPool

class SettingsManager(
    private val context: Context,
    private val settingsUsecase: DeviceVisibilityManager,
    private val devicesManagerUsecase: DeviceRegistry
) : SettingsManagerApi, DeviceListener {

    /**
     * Built once from this instance, so the object registered in create is the same one whose
     * methodName release removes.
     */
    private val processorCallback = ProcessorCallback(this)

    override fun onOrderChange(idsJson: String) {
        Logger2.forest.debug(TAG, "onOrderChange")

        // Blank or malformed JSON falls back to an empty list, so saveOrderList is still called,
        // just with no ids.
        val orderedIds = if (idsJson.isBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()

                // The JSON literal null also gives null here, which then ends as an empty list,
                // the same as blank input.
                gson.fromJson<List<String>>(idsJson, OrderListToken().type)

            } catch (e: Exception) {
                Logger2.forest.error(e)
                null
            }
        }
        settingsUsecase.saveOrderList(orderedIds ?: CollectionUtils.emptyList())
    }

    override fun onVisibleChange(hideIdsJson: String) {
        Logger2.forest.debug(TAG, "onVisibleChange")

        // This uses the same fallback as onOrderChange, and the resulting list, possibly empty, is
        // handed whole to replaceHideIds.
        val visibleIds = if (hideIdsJson.isBlank()) {
            null
        } else {
            try {
                val gson = GsonBuilder()
                    .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create()

                gson.fromJson<List<String>>(hideIdsJson, VisibleListToken().type)

            } catch (e: Exception) {
                Logger2.forest.error(e)
                null
            }
        }

        settingsUsecase.replaceHideIds(visibleIds ?: CollectionUtils.emptyList())
    }

    override fun create() {
        Logger2.forest.info(TAG, "create")

        InterProcessorPool.register(processorCallback)

        // This subscription starts after the pool registration, and release removes both in the
        // same order.
        devicesManagerUsecase.addObserver(this)
    }

    override fun release() {
        Logger2.forest.info(TAG, "release")

        InterProcessorPool.remove(processorCallback.methodName)

        devicesManagerUsecase.removeObserver(this)
    }

    override fun onDeviceAdded(device: Device) {
        // The id is taken out of the card order and added to the shown ids, one device at a time.
        settingsUsecase.removeSpecificOrder(device.myDeviceId)
        settingsUsecase.addShowIds(CollectionUtils.singletonList(device.myDeviceId))
    }

    class OrderListToken : TypeToken<List<String>>()

    class VisibleListToken : TypeToken<List<String>>()

    companion object {
        private const val TAG = "SettingsManager"
    }
}
