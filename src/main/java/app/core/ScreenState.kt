/*
 * Reads screen state from the system PowerManager, fetched once from the application context;
 * screen off is simply not interactive.
 */
package app.core

import android.content.Context
import android.os.PowerManager
import com.heytap.mydevices.common.BaseApplication

object ScreenState {

    private val powerManager: PowerManager =
        BaseApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun isScreenOff(): Boolean {
        return !powerManager.isInteractive
    }

    fun isScreenOn(): Boolean {
        return powerManager.isInteractive
    }

}
