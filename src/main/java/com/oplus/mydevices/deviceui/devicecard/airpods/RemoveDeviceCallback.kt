/*
 * Handles the outcome of a device delete request started from AirpodsFragment. A failure is logged
 * and shown as a short toast. A success shows a removal toast and finishes the activity inside the
 * view lifecycle scope, then clears the fragment's deleting flag and dismisses the dialog.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.core.DeviceDeleteManager
import app.core.Logger2
import app.core.StringRes
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.oplus.mydevices.domain.entities.response.BaseResponse
import kotlinx.coroutines.launch

internal class RemoveDeviceCallback(
    private val fragment: AirpodsFragment,
    private val dialog: DialogInterface
) : DeviceDeleteManager.DeleteCallback {
    override fun onStart() {
        Logger2.log("AirpodsFragment", "start to delete device")
    }

    override fun onFailure(response: BaseResponse<String?>) {
        Logger2.log("AirpodsFragment", "deleteDevice, onError msg = ${response.msg}")
        // Adapter off picks deleteErrorDefault and adapter on picks deleteErrorWithAdapter; in
        // both cases a non-empty response message wins.
        val str = if (!OplusBluetoothAdapterWrapper.isDefaultAdapterEnabled()) {
            response.msg.ifEmpty { fragment.getString(StringRes.deleteErrorDefault) }
        } else {
            response.msg.ifEmpty { fragment.getString(StringRes.deleteErrorWithAdapter) }
        }
        ToastUtils.showShortToast(str)
    }

    override fun onSuccess(response: BaseResponse<String?>) {
        Logger2.log("AirpodsFragment", "deleteDevice, onSuccess")
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val context = fragment.mActivity
            val resources = context?.resources
            // With no activity or resources the toast text is null; otherwise mName fills the
            // deviceRemoved format.
            val string = if (context == null || resources == null) null else {
                resources.getString(StringRes.deviceRemoved, fragment.mName)
            }
            Toast.makeText(fragment.requireActivity(), string, Toast.LENGTH_SHORT).show()
            fragment.activity?.finish()
        }
        // This and the dismiss run whatever happens inside the launched block, so a later delete
        // can start once this one succeeds.
        fragment.isDeleting = false
        dialog.dismiss()
    }
}
