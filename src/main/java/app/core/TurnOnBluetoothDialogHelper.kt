/*
 * Asks the user to turn on Bluetooth and reports the outcome to a Consumer<Boolean>. setLauncher
 * must run before the positive button is pressed, since the lateinit launcher throws if unset.
 * showDialog stores the consumer and shows one dialog that is reused across calls. The positive
 * button launches the system enable request if a Bluetooth permission is held, or reports false at
 * once otherwise. The launcher's result callback must pass the result code to onDialogResult,
 * which reports true only for RESULT_OK.
 */
package app.core

import com.oplus.mydevices.deviceui.devicecard.BaseActivity
import android.Manifest.permission.BLUETOOTH_ADMIN
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.core.PermissionUtils.hasPermission

import java.util.function.Consumer

class TurnOnBluetoothDialogHelper(private val mContext: BaseActivity) {

    private var dialog: AlertDialog? = null
    /**
     * Each showDialog call replaces this, and the reused dialog's listener reads the field, so the
     * latest consumer gets the result.
     */
    private var resultConsumer: Consumer<Boolean>? = null
    private lateinit var enableBluetoothLauncher: ActivityResultLauncher<Intent>
    private val tag = "TurnOnBluetoothDialogHelper"

    /**
     * 初始化 Bluetooth 启动器
     */
    fun setLauncher(launcher: ActivityResultLauncher<Intent>) {
        this.enableBluetoothLauncher = launcher
    }

    /**
     * 检查蓝牙是否可用
     */
    fun isBluetoothEnabled(activity: Activity): Boolean {
        // A device with no Bluetooth adapter yields null here, which counts as not enabled.
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    }

    fun launchEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBluetoothLauncher.launch(enableBtIntent)
    }

    /**
     * 显示开启蓝牙的对话框
     */
    fun showDialog(consumer: Consumer<Boolean>) {
        resultConsumer = consumer
        // The dialog is created once, so its texts and listeners are fixed by the first call.
        if (dialog == null) {
            dialog = AlertDialogBuilder(mContext)
                .setTitle(mContext.getString(R.string.turn_on_bluetooth_title))
                .setMessage(mContext.getString(R.string.turn_on_bluetooth_message))
                .setNegativeButton(mContext.getString(R.string.dialog_negative), null)
                .setPositiveButton(mContext.getString(R.string.dialog_positive)) { _, _ ->
                    if (hasPermission(BLUETOOTH_CONNECT) || hasPermission(BLUETOOTH_ADMIN)) {
                        launchEnableBluetooth()
                    } else {
                        // The negative button has no listener, so the consumer hears nothing when
                        // the user declines.
                        resultConsumer?.accept(false)
                    }
                }
                .setCancelable(true)
                .create()
            // Outside touches do not dismiss the dialog, but since it is cancelable, back still
            // closes it without calling the consumer.
            dialog?.setCanceledOnTouchOutside(false)
        }
        dialog?.show()
    }

    /**
     * 处理用户对开启蓝牙的选择
     */
    fun onDialogResult(result: Int) {
        resultConsumer?.accept(result == Activity.RESULT_OK)
    }

}
