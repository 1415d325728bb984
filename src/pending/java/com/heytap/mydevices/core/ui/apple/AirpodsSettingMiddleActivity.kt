/*
 * Gates the AirPods settings screen behind the Bluetooth connect and scan permissions. onCreate
 * forwards right away when both are granted, otherwise it asks for them through
 * permissionLauncher. If they are still missing when the result arrives, a permission dialog is
 * shown, and PermissionCallback either forwards or closes the activity. Forwarding copies the
 * incoming extras into a new intent for AirpodsSettingActivity and then finishes this one.
 */
package com.heytap.mydevices.core.ui.apple

import app.core.ThemeHelper
import app.core.AppLogger
import support.BaseActivity2
import support.BluetoothPermissionChecker
import support.PermissionDialogHelper
import support.PermissionLauncher
import support.RequestMultiplePermissionsContract
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import com.heytap.mydevices.common.BaseApplication

class AirpodsSettingMiddleActivity : BaseActivity2() {

    /**
     * The result map is ignored; the callback re-checks both permissions through
     * hasBluetoothPermissions.
     */
    val permissionLauncher: PermissionLauncher<Array<String>> =
        registerForActivityResult(RequestMultiplePermissionsContract()) { permissions ->
            if (!this.hasBluetoothPermissions()){
                // The callback holds this activity so the dialog outcome can forward or finish it.
                val callback =
                    PermissionCallback(this)
                showPermissionDialog(callback)
            } else {
                // 所有权限都已授予
                AppLogger.writer.info(
                    TAG,
                    " all permission grant ! "
                )
                openAirpodsSetting()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.writer.debug(TAG, " oncreate ")

        ThemeHelper.getInstance().register(this)
        // 应用启动时检查蓝牙权限
        if (!hasBluetoothPermissions()) {
            AppLogger.writer.warning(
                TAG,
                " permission disable !"
            )
            // Either missing permission triggers the request, and its result comes back in the
            // permissionLauncher callback.
            requestBluetoothPermissions()
        } else{
            openAirpodsSetting()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.writer.debug(TAG, " onDestroy ")
    }

    /**
     * 检查是否有蓝牙相关权限
     */
    fun hasBluetoothPermissions(): Boolean {
        // Connect is checked before scan, so only the first missing one is logged; with both
        // missing, only the connect warning appears.
        return if (!BluetoothPermissionChecker.hasConnectPermission()) {
            AppLogger.writer.warning(TAG, " missing BLUETOOTH_CONNECT permission ")
            false
        } else if (!BluetoothPermissionChecker.hasScanPermission()) {
            AppLogger.writer.warning(TAG, " missing BLUETOOTH_SCAN permission ")
            false
        } else {
            true
        }
    }

    /**
     * 请求蓝牙权限
     */
    private fun requestBluetoothPermissions() {
        try {
            // Both permissions are requested together even when only one is missing.
            permissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN
                )
            )
        } catch (e: Exception) {
            // A failed launch is only logged, so no dialog or forward follows it.
            AppLogger.writer.error(TAG, "Failed to launch permission request: ${e.message}")
        }
    }

    fun showPermissionDialog(callback: PermissionDialogHelper.PermissionDialogCallback) {
        AppLogger.writer.debug(TAG, "showOpenPermissionDialogWithCallback")
        // Shows the dialog with the application context together with this activity as host.
        PermissionDialogHelper.DialogManagerHolder.getInstance().show(
            BaseApplication.context,
            this@AirpodsSettingMiddleActivity,
            callback
        )
    }

    fun openAirpodsSetting() {
        // 直接跳转到AirpodsSettingActivity
        val intent = getIntent()
        if (intent != null) {
            val _intent = Intent(this@AirpodsSettingMiddleActivity, AirpodsSettingActivity::class.java)
            // 只传递必要的参数：device对象和address地址
            val device = intent.getParcelableExtra("device", BluetoothDevice::class.java)
            // Absent extras are skipped, so the target sees a missing key rather than a null
            // value.
            if (device != null) {
                _intent.putExtra("device", device)
            }
            
            val address = intent.getStringExtra("address")
            if (address != null) {
                _intent.putExtra("address", address)
            }
            
            startActivity(_intent)
        }
        // Runs whether or not an intent existed, so this activity does not stay open after the
        // forward attempt.
        finish()
    }
    /**
     * A grant opens the settings screen, while a denial or dismissal just closes this activity.
     */
    class PermissionCallback(private val activity: AirpodsSettingMiddleActivity) : PermissionDialogHelper.PermissionDialogCallback {
        override fun onPermissionGranted() {
            AppLogger.writer.info(TAG, "onPermissionGranted")
            // 权限授予后跳转到设置页面
            activity.openAirpodsSetting()
        }

        override fun onPermissionDenied() {
            AppLogger.writer.info(TAG, "onPermissionDenied finish ")
            activity.finish()
        }

        override fun onDialogDismissed() {
            AppLogger.writer.info(TAG, "onDialogDismissed finish ")
            activity.finish()
        }
    }
    companion object {
        private const val TAG = "AirpodsSettingMiddleActivity"
    }
}
