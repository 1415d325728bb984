/*
 * Decides whether a device-app scan should run for a package, using a per-package done flag and
 * timestamp kept in one shared-preferences file. markScanned stores the flag and the current time.
 * shouldScan returns true when the flag is missing or the stored time falls outside a 24-hour
 * window. Otherwise it returns whether a process for the package is running. The running-process
 * list is read once per instance and then reused, so later checks see that first snapshot.
 */
package app.core

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import com.heytap.mydevices.common.BaseApplication

class AppLaunchScanLimiter {
	companion object {
		private val TAG = "DeviceAppLaunchScanLimiter"
		/**
		 * Preference file name; each package uses two keys in it, the package name for the Boolean
		 * flag and the package name plus "_time" for the Long timestamp.
		 */
		private val XCARE_SCAN_DEVICE_APP = "sp_scan_limiter"
	}


	/**
	 * Filled on the first isProcessRunning call and only reassigned while still null, so it stays
	 * as first read.
	 */
	private var cachedProcesses: List<RunningAppProcessInfo>? = null
	private val context: Context
	fun shouldScan(pkg: String): Boolean {

		Logger2.forest.infoWithTag(TAG, "checkShouldScanl")
		val scanCompleted =
				SharedPreferenceManager.getBoolean(context, XCARE_SCAN_DEVICE_APP, pkg, false)
		val lastScanTime =
				SharedPreferenceManager.getLong(context, XCARE_SCAN_DEVICE_APP, "${pkg}_time", 0)
		// The window is 24 * 60 * 60 * 1000 = 86,400,000 ms; a missing timestamp reads as 0.
		if (!scanCompleted || !TimeUtils.isWithinInterval(lastScanTime, 24 * 60 * 60 * 1000L)) {
			return true
		} else
			return isProcessRunning(context, pkg)
	}

	private fun isProcessRunning(context: Context?, packageName: String): Boolean {
		if (context == null) {
			Logger2.forest.infoWithTag(TAG, "call isProcessRunning, current context is null")
			return false
		} else {
			try {
				val activityManager: ActivityManager?
				val systemService = context.getSystemService(Context.ACTIVITY_SERVICE)
				val isActivityManager = systemService is ActivityManager
				if (isActivityManager) {
					activityManager = systemService as ActivityManager
				} else {
					activityManager = null
				}
				val uid: Int = AppUtils.getPackageUid(context, packageName)
				if (this.cachedProcesses == null) {
					this.cachedProcesses = activityManager?.runningAppProcesses
				}
				if (this.cachedProcesses == null || this.cachedProcesses!!.isEmpty()) {
					Logger2.forest.infoWithTag(TAG, "no running service " + AddressMasker.mask(packageName))
				}
				val runningService = this.cachedProcesses
				if (runningService != null) {
					val iterator: Iterator<*> = runningService.iterator()
					while (iterator.hasNext()) {
						val service = iterator.next() as RunningAppProcessInfo
						// A process counts as the package's when either its uid matches the
						// package uid or its process name equals the package name.
						if (uid == service.uid || service.processName == packageName) {
							return true
						}
					}
				}

			} catch (e: Exception) {
				Logger2.forest.errorWithTag(TAG, "check process running failed.")
			}
			return false
		}
	}

	fun markScanned(pkg: String) {
		Logger2.forest.infoWithTag(TAG, "setHasScanDeviceApp")
		SharedPreferenceManager.putBoolean(context, XCARE_SCAN_DEVICE_APP, pkg, true)
		SharedPreferenceManager.putLong(
				context,
				XCARE_SCAN_DEVICE_APP,
				"${pkg}_time",
				System.currentTimeMillis()
		)
	}



	init {
		this.context = BaseApplication.context
	}

}
