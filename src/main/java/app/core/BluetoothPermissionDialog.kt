/*
 * Holds one process-wide instance that asks for the Bluetooth connect and scan permissions and
 * shows a dialog sending the user to a permission screen. showOpenPermissionDialog first clears
 * any earlier dialog, then builds a themed AlertDialogBuilder, creates the dialog, shows it and
 * only then calls afterShow. The dialog and builder fields are state shared by every caller.
 * cleanup clears them, and so does the dismiss listener, but only for the dialog that is still
 * current.
 */
package app.core

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.heytap.mydevices.common.utils.FlavorUtils

class BluetoothPermissionDialog private constructor() {

    companion object {

        @Volatile
        private var instance: BluetoothPermissionDialog? = null

        fun getInstance(): BluetoothPermissionDialog {

            // Double-checked locking: the volatile field is read without a lock first, then read
            // again inside synchronized, so concurrent first calls still create only one instance.
            return instance ?: synchronized(this) {
                instance ?: BluetoothPermissionDialog().also { instance = it }
            }
        }
    }


    /**
     * 弹窗相关的 Dialog 和 Builder
     */
    var dialog: AlertDialog? = null
    var builder: AlertDialogBuilder? = null


    /**
     * 弹窗结果回调
     */
    interface PermissionDialogCallback {
        fun onPositive()
        fun onNegative()
        fun onDismiss()
    }

    fun requestPermissions(activity: Activity) {
        // Request code 1 is what the activity's onRequestPermissionsResult will receive for this
        // request.
        ActivityCompat.requestPermissions(activity, arrayOf(BLUETOOTH_CONNECT, BLUETOOTH_SCAN), 1)
    }

    /**
     * 显示打开权限弹窗
     * 根据 Flavor 跳转到权限详情页面或应用信息界面
     * @param activity 用于跳转的 Activity
     * @param callback 弹窗结果回调
     */
    fun showOpenPermissionDialog(
        context: Context,
        activity: Activity,
        callback: PermissionDialogCallback
    ) {
        Logger2.d(
            "BluetoothPermissionDialog", "showOpenPermissionDialog context = ${context}, activity = $activity"
        )
        // 清理之前的弹窗
        cleanup()

        // The theme wrapper is built on the activity, not on the context parameter, so the
        // dialog's window belongs to that activity.
        val theme = ContextThemeWrapper(activity, ThemeResources.dialogTheme)
        ThemeHelper.getInstance().applyTheme(theme)
        builder = AlertDialogBuilder(theme)
            .setTitleRes(StringRes.permissionTitle)
            .setMessage(context.getString(StringRes.permissionMessage))
            .setPositiveButton(StringRes.permissionPositive) { _, _ ->
                callback.onPositive()
                val intent: Intent
                // The flavor check picks between a vendor permission-detail action that carries
                // its data in extras and the standard app-details settings screen that carries the
                // package in the data URI.
                if (FlavorUtils.isPermissionDetailSupported()) {
                    // 跳转权限详情页面
                    intent = Intent("oplus.intent.action.PERMISSION_APP_DETAIL")
                    // Only the vendor intent gets FLAG_ACTIVITY_NEW_TASK; the settings intent is
                    // launched without extra flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val bundle = Bundle()
                    bundle.putStringArrayList(
                        "permissionList", arrayListOf(BLUETOOTH_CONNECT, BLUETOOTH_SCAN)
                    )
                    bundle.putString("packageName", activity.packageName)
                    // The label is found by resource name in the activity's package and then read
                    // through context's resources.
                    val packageLabelId = context.resources.getIdentifier(
                        "app_name", "string", activity.packageName
                    )
                    val packageLabel = context.getString(packageLabelId)
                    bundle.putString("packageLabel", packageLabel)
                    intent.putExtras(bundle)
                } else {
                    // 否则跳转应用信息界面
                    intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // This builds a "package:<name>" URI, which tells the settings screen which
                    // app to open.
                    intent.setData(Uri.fromParts("package", activity.packageName, null))
                }
                // onPositive has already run before the settings activity is launched.
                ComponentUtils.startActivitySafe(activity, intent)
            }
            .setNegativeButton(StringRes.permissionNegative) { dialog, _ ->
                // 点击取消
                callback.onNegative()
                // Dismissing fires the dismiss listener, so onDismiss always follows onNegative.
                dialog.dismiss()
            }

        // 设置对话框监听器
        dialog = builder?.create()?.apply {
            // Every dismissal, by button, back or cleanup, reports onDismiss and then drops the
            // references if this is still the current dialog. Dismissing an already closed dialog
            // again does nothing, so this does not loop.
            setOnDismissListener { dialogInterface ->
                callback.onDismiss()
                if (this@BluetoothPermissionDialog.dialog === dialogInterface) {
                    this@BluetoothPermissionDialog.cleanup()
                }
            }
        }

        dialog?.show()
        builder?.afterShow()
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        try {
            // When this dialog is current, dismiss calls the listener, which calls cleanup again;
            // the inner call clears the fields and the outer one clears them again. Calling this
            // from showOpenPermissionDialog therefore delivers onDismiss to the previous dialog's
            // callback.
            dialog?.dismiss()
            dialog = null
            builder = null
            Logger2.d("BluetoothPermissionDialog", "Dialog cleaned up")
        } catch (e: Exception) {
            Logger2.exception(
                "BluetoothPermissionDialog", "Error cleaning up dialog: ${e.message}", e
            )
        }
    }

    /**
     * 关闭正在显示的弹窗
     */
    fun dismissIfShowing() {
        try {
            // Only dismisses the dialog; the fields are cleared by the dismiss listener through
            // cleanup.
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
            }
        } catch (e: Exception) {
            Logger2.exception(
                "BluetoothPermissionDialog", "Error dismissing dialog: ${e.message}", e
            )
        }
    }
}
