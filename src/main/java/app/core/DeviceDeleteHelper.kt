package app.core

import android.app.Activity
import com.oplus.mydevices.deviceui.devicecard.viewmodel.DeviceHomeViewModel
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.config.DeviceApp
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * The home screen's card delete: asks first, with the text the view model picks for the device,
 * then deletes it and hands the result to the view model.
 */
class DeviceDeleteHelper(
    private val activity: Activity,
    private val viewModel: DeviceHomeViewModel
) {
    fun deleteDevice(card: QuickCardDeviceData, deviceApp: DeviceApp) {
        AlertDialogBuilder(activity)
            .setTitle(StringRes.delete_device)
            .setMessage(viewModel.getDeleteDialogContent(activity, card.id, deviceApp))
            .setPositiveButton(StringRes.delete) { _, _ ->
                viewModel.deleteDevice(card.id, object : DeviceDeleteManager.DeleteCallback {
                    override fun onStart() = Unit

                    override fun onSuccess(response: BaseResponse<String?>) {
                        viewModel.onCardDeleted(card.id, response.code, response.msg)
                    }

                    override fun onFailure(response: BaseResponse<String?>) {
                        viewModel.onCardDeleted(card.id, response.code, response.msg)
                    }
                })
            }
            .setNegativeButton(StringRes.cancel, null)
            .show()
    }
}
