package app.core

import android.app.Dialog
import android.view.View
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity

/**
 * The user statement of the home screen. The answer is kept in the cards process preferences;
 * until the user agrees, showAgreement shows the statement again (for example after a uiMode
 * change). Agreeing reports the answer, tells the screen it is authorized and asks for the
 * Bluetooth permissions; refusing only reports it.
 */
class UserAgreementHelper(
    private val activity: DeviceCardHomeActivity,
    private val cardProcessSp: CardProcessSpImpl,
    private val blueToothPermissionHelper: BluetoothPermissionHelper,
    private val onAgreeClick: (Boolean) -> Unit,
    private val onAuthorized: () -> Unit
) {
    companion object {
        private const val TAG = "UserAgreementHelper"
        private const val SP_NAME = "my_device"
        private const val KEY_AGREED = "my_device_is_show_user_notice"
    }

    private var dialog: Dialog? = null

    fun isAgreed(): Boolean = cardProcessSp.getBoolean(SP_NAME, KEY_AGREED, false)

    fun showAgreement(anchor: View) {
        if (isAgreed() || activity.isFinishing || activity.isDestroyed) return
        Logger2.logger.infoWithTag(TAG, "showAgreement")
        dialog?.dismiss()
        dialog = AlertDialogBuilder(anchor.context)
            .setMessage(StringRes.agreeMessageText)
            .setNegativeButton(StringRes.cancel) { _, _ -> onAgreeClick(false) }
            .setPositiveButton(R.string.dialog_positive) { _, _ ->
                cardProcessSp.putBoolean(SP_NAME, KEY_AGREED, true)
                onAgreeClick(true)
                onAuthorized()
                blueToothPermissionHelper.requestBluetoothPermissions()
            }
            .setCancelable(false)
            .show()
    }
}
