/*
 * Shows the detail panel for one Bluetooth device and lets the user remove that device. onCreate
 * reads the MAC and name from a BlueToothViewModel shared with the host activity and hashes the
 * MAC into the device id. initView then builds the panel: it inflates the layout into the panel
 * content, picks a child detail fragment from the device's secondary type, and adds a header
 * fragment only when the host activity reports limited height. The toolbar menu opens a popup
 * whose single remove item shows a delete confirmation if Bluetooth connect and scan permissions
 * are granted, and requests them otherwise. Confirming runs the delete on the IO dispatcher
 * through the injected DeviceCardController, and its callback shows the result in a toast.
 * onCreate must run before initView, because initView reads viewModel.
 */
package com.oplus.mydevices.bluetooth.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.core.app.ActivityCompat
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.coui.appcompat.panel.COUIPanelFragment
import com.heytap.mydevices.common.utils.FlavorUtils
import com.heytap.mydevices.common.utils.ToastUtils
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.mydevices.bluetooth.BlueToothDetailActivity
import com.oplus.mydevices.deviceui.devicecard.viewmodel.BlueToothViewModel
import com.oplus.mydevices.domain.entities.response.BaseResponse
import app.core.AlertDialogBuilder
import app.core.BluetoothHeaderFragment
import app.core.CardItem
import app.core.ColorIds
import app.core.ColorUtils
import app.core.ComponentUtils
import app.core.DeviceCardController
import app.core.DeviceDeleteManager.DeleteCallback
import app.core.DimenIds
import androidx.core.view.ViewCompat
import app.core.LayoutIds
import app.core.Logger2
import app.core.NormalPopupWindow
import app.core.PermissionUtils
import app.core.StringRes
import app.core.StyleIds
import app.core.ThemeHelper
import app.core.ViewIds
import app.core.ViewVisibilityUtils
import org.koin.android.ext.android.inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class BlueToothPanelFragment : COUIPanelFragment() {

    // Properties
    private lateinit var viewModel: BlueToothViewModel
    /**
     * Assigned in initView and stays null until then.
     */
    private var mDetailFragment: Fragment? = null
    private lateinit var mContainerView: View
    /**
     * The menu click listener reads this field when it is tapped, not when it is set, so it sees
     * the instance created later in initToolbar.
     */
    private var mNormalPopupWindow: NormalPopupWindow? = null
    /**
     * Builder fields are released right after the dialog is created and shown; the dialog fields
     * below keep the live dialogs.
     */
    private var removeDeviceDialogBuilder: AlertDialogBuilder? = null
    /**
     * Dismissed and cleared in onDestroy so no dialog outlives the fragment.
     */
    private var removeDeviceDialog: AlertDialog? = null
    private var permissionDialog: AlertDialog? = null
    private lateinit var mHorizontalHeaderView: View
    private lateinit var mHorizontalLineView: View
    private var mPermissionDialogBuilder: AlertDialogBuilder? = null
    private var mMac = ""
    /**
     * MD5 of mMac, computed in onCreate; it is the card id passed to deleteDevice.
     */
    private var mDeviceId = ""
    /**
     * Inserted into the success toast after a delete.
     */
    var mName = ""
    /**
     * Captured once in onCreate; used to request permissions and as the base for the delete
     * dialog's themed context.
     */
    var mActivity: Activity? = null
    var mContext: Context? = null
    /**
     * Set true when the delete is confirmed and reset to false only in handleSuccess.
     */
    var isDeleting = false
    private var mConfiguration: Configuration? = null
    /**
     * Created on first use; every call goes through ?., so a null result just skips the statistics
     * event.
     */
    private val blueStatistics: BlueStatistics? by lazy {
        Statistics.create(BlueStatistics::class.java)
    }
    /**
     * Resolved through Koin on first access, which is the first delete.
     */
    private val delDeviceUsecase : DeviceCardController by inject()
    //region Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.d(TAG, "onCreate(savedInstanceState=$savedInstanceState)")
        mConfiguration = resources.configuration
        mActivity = activity
        mContext = context

        // 初始化viewModel
        viewModel = ViewModelProvider(requireActivity()).get(BlueToothViewModel::class.java)
        mMac = viewModel.getBluetoothMac()
        // Example: the same MAC always gives the same hash, so the delete targets the card keyed
        // by that MAC.
        mDeviceId = OplusBluetoothAdapterWrapper.md5Hash(mMac)
        mName = viewModel.deviceName
        Logger2.d(
            TAG,
            "init viewModel, mac=$mMac, deviceId=$mDeviceId, name=$mName, secondaryType=${viewModel.deviceSecondaryType}"
        )
    }

    override fun initView(panelView: View?) {
        Logger2.d(TAG, "initView(panelView=$panelView)")

        // Inflate custom layout
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the root's layout params are not applied; the view is
        // attached manually to contentView below.
        mContainerView = inflater.inflate(LayoutIds.activity_bluetooth_detail, null, false)
        // The cast throws ClassCastException if the panel content view is not a ViewGroup.
        val pv = contentView as ViewGroup
        pv.addView(mContainerView)
        mHorizontalHeaderView = mContainerView.findViewById(ViewIds.horizontal_header)
        mHorizontalLineView = mContainerView.findViewById(ViewIds.horizontal_split_view)

        // First determine the detailFragment
        val deviceType = viewModel.deviceSecondaryType
        // The detail page is chosen from viewModel.deviceSecondaryType. 2003 and 2008 share the handle
        // page, 2004 gets the flash page, and any other value falls back to the generic Bluetooth
        // page.
        mDetailFragment = when (deviceType) {
            2003, 2008 -> HandleDetailPageFragment()
            2004 -> FlashDetailPageFragment()
            else -> BtDetailPageFragment()
        }
        Logger2.d(TAG, "selected detailFragment=${mDetailFragment?.javaClass?.simpleName}")


        // Set background color for the main view
        panelView?.setBackgroundColor(ColorUtils.getColor(context, ColorIds.panel_background))

        // Initialize toolbar
        initToolbar()
        // Hides the panel's drag handle; it is INVISIBLE rather than GONE, so it still takes up
        // space.
        dragView.visibility = View.INVISIBLE

        // Transaction for setting header and detail fragment
        val transaction = childFragmentManager.beginTransaction()

        // Check if we're in a limited height environment
        val activity = activity
        // Only BlueToothDetailActivity is asked about height limits; with any other host the
        // header stays hidden.
        if (activity is BlueToothDetailActivity && activity.isPanelHeightLimited()) {
            // Show header for limited height environment
            mHorizontalHeaderView.visibility = View.VISIBLE
            mHorizontalLineView.visibility = View.VISIBLE

            // Set header fragment in horizontal_header
            val headerFragment = BluetoothHeaderFragment()
            transaction.replace(ViewIds.horizontal_header, headerFragment, TAG)
        } else {
            // Hide header for normal height environment
            mHorizontalHeaderView.visibility = View.GONE
            mHorizontalLineView.visibility = View.GONE
        }

        // Set detail fragment in vertical_container
        mDetailFragment?.let { fragment ->
            transaction.replace(ViewIds.vertical_container, fragment, TAG)
            // mDetailFragment is always set just above, so this commit always runs, and it also
            // carries the header replace when there is one; commit is asynchronous and takes
            // effect on a later main-loop pass.
            transaction.commit()
        }

        // Initialize back key listener
        initOnBackKeyListener()
    }
    /**
     * Dismissing before super stops the dialogs from holding windows of a destroyed activity.
     */
    override fun onDestroy() {
        removeDeviceDialog?.dismiss()
        removeDeviceDialog = null
        permissionDialog?.dismiss()
        permissionDialog = null
        super.onDestroy()
    }
    //endregion

    //region Private Helper Methods
    private fun initOnBackKeyListener() {
        Logger2.d(TAG, "initOnBackKeyListener()")
        // Returning false leaves the key unconsumed, so the panel's default back handling still
        // runs; only ACTION_UP of BACK is logged.
        setDialogOnKeyListener { _, keycode, event ->
            if (keycode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                Logger2.i(TAG, "KEYCODE_BACK finish")

            }
            false
        }
    }

    private fun initToolbar() {
        Logger2.d(TAG, "initToolbar()")
        val mTextView = getContentView().findViewById<TextView>(ViewIds.toolbar_cancel)
        ViewVisibilityUtils.ensureVisible(mTextView)
        // Example: at density 2.0 a textSize of 31.855204 px divides to exactly 15.927602, so the
        // default dimension is used; any other ratio, such as one from a larger font scale,
        // selects the scaled dimension. The comparison is exact float equality.
        mTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            if (DEFAULT_DESIRED_TEXT_SIZE_DP == mTextView.textSize / resources.displayMetrics.density) resources.getDimension(
                DimenIds.toolbar_text_size_default
            ) else resources.getDimension(
                DimenIds.toolbar_text_size_scaled
            )
        )
        mTextView.setOnClickListener { v: View? ->
            blueStatistics?.clickCloseDetail(
                mapOf(
                    "click_type" to "1"
                )
            )
            Logger2.i(TAG, "menu -> cancel")
            // Only a COUIBottomSheetDialogFragment parent is dismissed; with any other parent the
            // click only logs.
            dismissPanel()
        }
        val mMenu = contentView.findViewById<ImageView>(ViewIds.toolbar_menu)
        mMenu.setOnClickListener { v: View ->
            val xOffSet: Int
            val isRTL = ViewCompat.getLayoutDirection(
                v
            ) == View.LAYOUT_DIRECTION_RTL
            // The offset changes sign with layout direction: -210 in LTR and 350 in RTL, with a
            // fixed vertical offset of 110.
            xOffSet = if (isRTL) POPUP_X_OFFSET_RTL else POPUP_X_OFFSET_LTR
            mNormalPopupWindow?.showAtAnchor(v, false, xOffSet, POPUP_Y_OFFSET)
        }
        mNormalPopupWindow = NormalPopupWindow(requireContext())
        // The popup holds exactly one entry, the remove item, so the click listener does not look
        // at position.
        val data: MutableList<CardItem?> = mutableListOf()
        data.add(
            CardItem(getString(StringRes.menu_remove_device), true)
                .apply { setCount(1) }
        )
        mNormalPopupWindow!!.setItems(data)
        mNormalPopupWindow!!.setCancelable(true)
        // The isShowing guard ignores clicks that arrive after the popup has closed. Both
        // permissions must be held; if either is missing, the request is made instead of showing
        // the dialog.
        mNormalPopupWindow!!.setOnItemClickListener OnItemClickListener@{ parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            if (mNormalPopupWindow != null && mNormalPopupWindow!!.isShowing) {
                if (PermissionUtils.hasBluetoothConnectPermission() && PermissionUtils.hasBluetoothScanPermission()) {
                    showRemoveDeviceDialog()
                } else {
                    requestBluetoothPermissions()
                }
                mNormalPopupWindow!!.dismiss()
            }
        }
    }

    private fun dismissPanel() {
        Logger2.d(TAG, "dismissPanel()")
        Logger2.i(TAG, "dismissPanel")
        val parentFragment = getParentFragment()
        if (parentFragment is COUIBottomSheetDialogFragment) {
            parentFragment.dismiss()
        }
    }

    fun requestBluetoothPermissions() {
        // Does nothing if onCreate has not captured an activity. The results go to the activity's
        // onRequestPermissionsResult with code 3003.
        if (mActivity != null) {
            ActivityCompat.requestPermissions(
                (mActivity)!!, arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ), REQUEST_BLUETOOTH_DELETE_PERMISSIONS
            )
        }
    }

    private fun deleteDevice(cardId: String, callback: DeleteCallback) {
        // lifecycleScope cancels this coroutine when the fragment is destroyed; the callback runs
        // on whatever thread deleteDevice calls it from.
        lifecycleScope.launch(Dispatchers.IO) {
            delDeviceUsecase.deleteDevice(cardId, callback)
        }
    }

    fun showRemoveDeviceDialog() {
        // The themed wrapper lets the dialog use the alert style no matter what theme the activity
        // has.
        val context = ContextThemeWrapper(
            mActivity, StyleIds.alert_dialog_theme
        )
        ThemeHelper.instance().applyTheme(context)
        removeDeviceDialogBuilder = AlertDialogBuilder(context)
            .setTitle(StringRes.remove_device_dialog_title)
            .setMessage(mContext?.getString(StringRes.remove_device_dialog_message))
            .setNeutralButton(
                StringRes.remove_device_dialog_confirm
            ) { dialog1, which ->
                isDeleting = true
                // click_type "1" here is the confirm; "2" in the negative button is the cancel.
                blueStatistics?.clickDelefteDetail(
                    mapOf(
                        "click_type" to "1"
                    )
                )
                deleteDevice(mDeviceId, object : DeleteCallback {
                    override fun onStart() {
                        Logger2.d(TAG, "start to delete device")
                    }

                    override fun onFailure(response: BaseResponse<String?>) {
                        Logger2.d(TAG, "deleteDevice, onError msg = " + response.msg)
                        handleError(response)
                    }

                    override fun onSuccess(response: BaseResponse<String?>) {
                        Logger2.d(TAG, "deleteDevice, onSuccess")
                        handleSuccess(response)
                    }

                    private fun handleError(response: BaseResponse<String?>) {
                        val msg: String?
                        if (!OplusBluetoothAdapterWrapper.isDefaultAdapterEnabled()) {
                            msg = response.msg.ifEmpty {
                                getString(
                                    StringRes.bluetooth_not_enabled
                                )
                            }
                        } else {
                            msg = response.msg.ifEmpty {
                                getString(
                                    StringRes.bluetooth_delete_failed
                                )
                            }
                        }
                        ToastUtils.showShortToast(msg)
                    }

                    private fun handleSuccess(response: BaseResponse<String?>) {
                        // MainScope posts the toast and finish to the main thread whatever thread
                        // called back; isDeleting and the dismiss below run at once on the calling
                        // thread, before that queued block.
                        MainScope().launch {
                            val str =
                                mContext?.getString(StringRes.bluetooth_delete_success, mName)
                            Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show()
                            // Uses the fragment's current activity, so nothing is finished if the
                            // fragment has already been detached.
                            activity?.finish()
                        }
                        isDeleting = false
                        dialog1.dismiss()
                    }
                })
            }.setNegativeButton(
                StringRes.remove_device_dialog_cancel
            ) { dialog, which ->
                dialog.dismiss()
                blueStatistics?.clickDelefteDetail(mapOf("click_type" to "2"))
            }
        // The builder is released only after create and show, because the dialog is built from it.
        removeDeviceDialog = removeDeviceDialogBuilder?.create()
        removeDeviceDialog?.show()
        removeDeviceDialogBuilder?.release()
    }

    /**
     * The positive button opens a settings page for granting the Bluetooth permissions; which page
     * depends on the flavor. The negative button only closes the dialog.
     */
    fun showOpenPermissionDialog(context: Context, activity: Activity) {
        Logger2.d(
            TAG, "showOpenPermissionDialog " +
                    "context = $context, activity = $activity"
        )
        val contextWrapper = ContextThemeWrapper(
            activity, StyleIds.alert_dialog_theme
        )
        ThemeHelper.instance().applyTheme(contextWrapper)
        mPermissionDialogBuilder = AlertDialogBuilder(contextWrapper)
            .setTitle(StringRes.permission_dialog_title)
            .setMessage(context.getString(StringRes.permission_dialog_message))
            .setPositiveButton(StringRes.permission_dialog_open_settings) { _, _ ->
                val intent: Intent
                // Domestic builds use the safety-center action, passing the two permissions, the
                // package name and the app label as extras.
                if (FlavorUtils.isDomestic()) {
                    intent = Intent(ACTION_SAFE_CENTER_PERMISSION)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val extras = Bundle()
                    extras.putStringArrayList(
                        "permissionList",
                        arrayListOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        )
                    )
                    extras.putString("packageName", activity.packageName)
                    // The label is looked up as the "app_name" string of the activity's package;
                    // if there is no such resource, getIdentifier returns 0 and getString throws.
                    extras.putString(
                        "packageLabel", context.getString(
                            context.resources.getIdentifier(
                                "app_name", "string", activity.packageName
                            )
                        )
                    )
                    intent.putExtras(extras)
                } else {
                    // Other builds open the standard app-details screen for this package through a
                    // package: URI.
                    intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.setData(Uri.fromParts("package", activity.packageName, null))
                }
                ComponentUtils.startActivitySafe(activity, intent)
            }.setNegativeButton(
                StringRes.permission_dialog_cancel
            ) { dialog, _ -> dialog.dismiss() }
        permissionDialog = mPermissionDialogBuilder?.create()
        permissionDialog?.show()
        mPermissionDialogBuilder?.release()
    }

    /**
     * Same dialog as showOpenPermissionDialog, but it reports to the caller: onPermissionGranted
     * runs before settings are launched, and onPermissionDenied runs on cancel.
     */
    fun showOpenPermissionDialogWithCallback(
        context: Context,
        activity: Activity,
        callback: BlueToothDetailActivity.PermissionCallback
    ) {
        Logger2.d(
            TAG, "showOpenPermissionDialog " +
                    "context = $context, activity = $activity"
        )
        val contextWrapper = ContextThemeWrapper(
            activity, StyleIds.alert_dialog_theme
        )
        ThemeHelper.instance().applyTheme(contextWrapper)
        mPermissionDialogBuilder = AlertDialogBuilder(contextWrapper)
            .setTitle(StringRes.permission_dialog_title)
            .setMessage(context.getString(StringRes.permission_dialog_message))
            .setPositiveButton(
                StringRes.permission_dialog_open_settings
            ) { _, _ ->
                callback.onPermissionGranted() // User agrees to authorize
                val intent: Intent
                if (FlavorUtils.isDomestic()) {
                    intent = Intent(ACTION_SAFE_CENTER_PERMISSION)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val extras = Bundle()
                    extras.putStringArrayList(
                        "permissionList",
                        arrayListOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        )
                    )
                    extras.putString("packageName", activity.packageName)
                    extras.putString(
                        "packageLabel", context.getString(
                            context.resources.getIdentifier(
                                "app_name", "string", activity.packageName
                            )
                        )
                    )
                    intent.putExtras(extras)
                } else {
                    intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.setData(Uri.fromParts("package", activity.packageName, null))
                }
                ComponentUtils.startActivitySafe(activity, intent)
            }.setNegativeButton(
                StringRes.permission_dialog_cancel
            ) { dialog, _ ->
                callback.onPermissionDenied() // User cancels
                dialog.dismiss()
            }
        permissionDialog = mPermissionDialogBuilder?.create()
        // Set before show; it fires on every dismissal, so a button press reports its own callback
        // and then onDialogDismissed.
        permissionDialog?.setOnDismissListener { callback.onDialogDismissed() }
        permissionDialog?.show()
        mPermissionDialogBuilder?.release()
    }

    //endregion
    companion object {
        private const val POPUP_X_OFFSET_LTR = -210
        private const val POPUP_X_OFFSET_RTL = 350
        private const val POPUP_Y_OFFSET = 110
        private const val TAG = "BlueToothPanelFragment"
        /**
         * Request code used by requestBluetoothPermissions, so the host can tell the
         * delete-permission result apart.
         */
        const val REQUEST_BLUETOOTH_DELETE_PERMISSIONS = 3003
        const val REQUEST_BLUETOOTH_START_PERMISSIONS = 3004
        /**
         * Compared exactly against the toolbar text's measured size in dp in initToolbar.
         */
        private const val DEFAULT_DESIRED_TEXT_SIZE_DP = 15.927602f // default text sizeDp

        // Action to open the app permission page of the safety center
        private const val ACTION_SAFE_CENTER_PERMISSION =
            "oplus.intent.action.PERMISSION_APP_DETAIL"
    }
}
