/*
 * Sets up each app process. attachBaseContext starts Koin with modules chosen by process name and
 * passes the debug flag to BaseApplication. onCreate then starts per-process services, and
 * configuration changes are forwarded to BaseApplication's listeners. Koin must be started before
 * setDebugMode, because BaseApplication reads its Context from Koin.
 */
package com.heytap.mydevices

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import androidx.startup.AppInitializer
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.heytap.mydevices.core.di.getDeviceCoreModule
import com.heytap.mydevices.statistics.Statistics
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.FeedbackApplication
import com.oplus.mydevices.injector.getDeviceUiModule
import com.oplus.mydevices.injector.getViewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class DeviceApplication : Application() {

  private var debugMode: Boolean = false

  override fun attachBaseContext(base: Context?) {
    super.attachBaseContext(base)

    Log.d("MyDevices", "attachBaseContext: ${Application.getProcessName()}")

    // 模块初始化
    startKoin {
      androidLogger(Level.INFO)
      androidContext(this@DeviceApplication)

      // 按不同进程加载不同的模块
      when (Application.getProcessName()) {
        // The process named after the package gets the core module and the cards process gets the
        // UI and view-model modules. Any other process, such as feedback, loads no modules here,
        // though androidContext still registers the Context.
        packageName -> modules(getDeviceCoreModule())
        "com.heytap.mydevices:cards" -> modules(getDeviceUiModule(), getViewModelModule())
      }

      // 环境属性
      val env = mapOf("isDebug" to debugMode)
      // debugMode keeps its false initial value within this class, so both the isDebug property
      // and BaseApplication receive false.
      properties(env)
    }

    // 设置 BaseApplication 的调试模式
    BaseApplication.setDebugMode(debugMode)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    BaseApplication.dispatchConfigurationChanged(newConfig)
  }

  override fun onCreate() {
    super.onCreate()

    // The feedback process runs only its own setup. Every other process, cards included, binds the
    // core service and initialises statistics, cards, startup and network monitoring.
    if (Application.getProcessName() == "com.heytap.mydevices:feedback") {
      FeedbackApplication.setup()
    } else {
      BaseApplication.startCoreService()
      Statistics.init(this)
      CardsApplication.setup(this)
      AppInitializer.getInstance(this)
      NetworkMonitorWrapper.registerMonitor(this)
    }

    Logger2.forest.d("onCreateApp. process: ${Application.getProcessName()}, version: 16.26.0")
  }
}
