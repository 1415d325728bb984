/*
 * Requests the Bluetooth connect and scan runtime permissions for DeviceCardHomeActivity and
 * routes the result. Two request codes keep the flows apart. bindDeviceCard always asks with the
 * delete code, while requestBluetoothPermissions asks with the start code only when one of the two
 * permissions is missing. The activity must forward its permission result to
 * onRequestPermissionsResult. That method runs the matching callback when everything was granted
 * and otherwise opens a dialog through BlueToothPanelFragment.
 */
package app.core

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.oplus.mydevices.bluetooth.fragment.BlueToothPanelFragment
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity
import com.oplus.mydevices.deviceui.devicecard.viewmodel.DeviceHomeViewModel
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.config.DeviceApp

class BluetoothPermissionHelper(
    private val activity: DeviceCardHomeActivity,
    private val viewModel: DeviceHomeViewModel
) {
    private var fragment: BlueToothPanelFragment? = null
    /**
     * Set to false after the first denied start request, so that flow shows the dialog only once;
     * setPermissionGranted(true) re-arms it.
     */
    private var permissionGranted = true

    companion object {
        private const val TAG = "BluetoothPermissionHelper"
        private const val REQUEST_CODE_DELETE_PERMISSION = 3003
        private const val REQUEST_CODE_START_PERMISSION = 3004
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
    }

    fun bindDeviceCard(
        cardInfo: QuickCardDeviceData,
        deviceApp: DeviceApp
    ) {
        viewModel.postCardMenuState(cardInfo, deviceApp)
        // Posts the menu state first, then asks without checking current grants; the delete
        // callback fires only later, from onRequestPermissionsResult, after a full grant.
        requestPermissions(REQUEST_CODE_DELETE_PERMISSION)
    }

    fun requestBluetoothPermissions() {
        val hasPermission =
            PermissionUtils.hasBluetoothConnectPermission() && PermissionUtils.hasBluetoothScanPermission()
        if (!hasPermission) {
            Logger2.logger.debugWithTag(TAG, "requestBluetoothPermissions")
            requestPermissions(REQUEST_CODE_START_PERMISSION)
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        grantResults: IntArray,
        onDeletePermissionGranted: () -> Unit,
        onStartPermissionGranted: () -> Unit
    ) {
        // An empty grantResults array counts as a denial, so a cancelled request takes the else
        // branch; one denied permission out of the two is also a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            when (requestCode) {
                REQUEST_CODE_DELETE_PERMISSION -> onDeletePermissionGranted.invoke()
                REQUEST_CODE_START_PERMISSION -> onStartPermissionGranted.invoke()
                else -> Unit
            }
        } else {
            // Example: after two denied start requests in a row, the dialog shows only the first
            // time. Every denied delete request shows it, and denials for any other code do
            // nothing.
            if (requestCode == REQUEST_CODE_START_PERMISSION && permissionGranted) {
                showOpenPermissionDialog()
                permissionGranted = false
            } else if (requestCode == REQUEST_CODE_DELETE_PERMISSION) {
                showOpenPermissionDialog()
            }
        }
    }

    private fun requestPermissions(requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            REQUIRED_PERMISSIONS,
            requestCode
        )
    }

    fun setPermissionGranted(isGranted: Boolean) {
        permissionGranted = isGranted
    }

    private fun showOpenPermissionDialog() {
        Logger2.logger.infoWithTag(TAG, "showOpenPermissionDialog")
        // A new fragment is created on each call and stored in fragment, replacing the previous
        // one.
        fragment = BlueToothPanelFragment().also {
            it.showOpenPermissionDialog(activity.baseContext, activity)
        }
    }

}
