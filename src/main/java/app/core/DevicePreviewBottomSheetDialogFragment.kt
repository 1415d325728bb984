/*
 * Bottom sheet fragment that finishes its host activity on dismissal without a transition
 * animation, unless a flag set just before dismissing asks it to keep the activity.
 */
package app.core

import android.content.DialogInterface
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment

/**
 * Bottom sheet dialog for the device preview; finishes the host activity when dismissed,
 * unless dismissed through [dismissWithoutFinishing].
 */
class DevicePreviewBottomSheetDialogFragment : COUIBottomSheetDialogFragment() {

    private var skipActivityFinish = false

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger2.d(TAG, "dismiss dialog")
        // The flag is reset after one use, so only the dismissal it was set for is skipped; an
        // activity already finishing is not finished again.
        if (skipActivityFinish || requireActivity().isFinishing) {
            skipActivityFinish = false
        } else {
            activity?.finish()
            // Zero resources turn off the exit transition.
            activity?.overridePendingTransition(0, 0)
        }
    }

    fun dismissWithoutFinishing() {
        skipActivityFinish = true
        dismiss()
    }

    companion object {
        private const val TAG = "DevicePreviewBottomSheetDialogFragment"
    }
}
