/*
 * Bottom-sheet dialog whose dismissal by the user also closes its host activity with no
 * transition, while dismissSilently closes only the dialog. The dismissedProgrammatically flag
 * links the two: dismissSilently sets it before dismissing, and onDismiss reads it and then clears
 * it.
 */
package app.core

import android.content.DialogInterface
import android.graphics.Color
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment

class LockScreenSettingsDialog : COUIBottomSheetDialogFragment() {

    var dismissedProgrammatically = false

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logger.infoWithTag("SettingsBottomSheetDialogFragmentLockScreen", "dismiss dialog")
        // The activity is finished only when the dismissal did not come from dismissSilently and
        // the activity is not already finishing. Passing 0, 0 removes the exit animation.
        if (!dismissedProgrammatically && !requireActivity().isFinishing) {
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
        } else {
            dismissedProgrammatically = false
        }
    }

    override fun onStart() {
        super.onStart()
        // The window style is applied each time the dialog starts: a transparent navigation bar,
        // system bars set with lightStatus false, and the current theme's accent color.
        dialog?.window?.let { window ->
            window.navigationBarColor = Color.TRANSPARENT
            WindowStyleHelper.setSystemBarsLight(window, lightStatus = false)
            val decor = window.decorView
            val controller = WindowStyleHelper.attach(window, decor)
            controller.setColor(ThemeColors.current.accentColor)
            controller.setStyle(2)
        }
    }

    fun dismissSilently() {
        // The flag is set only while the dialog is showing, so it is not left set when no
        // onDismiss follows, and a later user dismissal still closes the activity.
        dismissedProgrammatically = dialog?.isShowing == true
        dismiss()
    }
}
