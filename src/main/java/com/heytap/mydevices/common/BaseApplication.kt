/*
 * Process-wide singleton that exposes the Koin-injected Context, binds the core service, installs
 * a logging tree chosen by debug mode, and passes configuration changes on to registered
 * listeners. setDebugMode and bindCoreService both read the injected Context, so Koin must already
 * hold one when they run. Listeners live in a copy-on-write list, so dispatch iterates a snapshot
 * that adds and removes made during dispatch do not change.
 */
package com.heytap.mydevices.common

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.IBinder
import android.util.Log
import androidx.annotation.StringRes
import app.core.DebugFlags
import app.core.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object BaseApplication : KoinComponent {

  interface ConfigurationListener {
    fun onConfigurationChanged(newConfig: Configuration)
  }

  var debugEnabled: Boolean = false
    private set
  private val listeners = CopyOnWriteArrayList<ConfigurationListener>()

  /**
   * Resolved lazily, on the first use of context or of any method that reads contextValue.
   */
  private val contextLazy = inject<Context>()
  private val contextValue get() = contextLazy.value

  val context: Context get() = contextValue

  private val coreServiceConnection = object : ServiceConnection {
      override fun onServiceConnected(compName: ComponentName?, binder: IBinder?) {
          Logger2.forest.i("BaseApplication", "on core service connected")
      }

      override fun onServiceDisconnected(compName: ComponentName?) {
          Logger2.forest.i("BaseApplication", "on core service disconnected")
      }

  }

  fun addListener(listener: ConfigurationListener) {
    // addIfAbsent keeps the same listener from being registered twice, so it is also notified only
    // once.
    listeners.addIfAbsent(listener)
  }

  /** 启动app的服务进程 */
  internal fun bindCoreService() {
    try {
      // Implicit action intent restricted to this app's own package; BIND_AUTO_CREATE creates the
      // service if it is not already running.
      val intent = Intent("com.oplus.mydevices.CoreService").apply {
        setPackage(contextValue.packageName)
      }
      contextValue.bindService(intent, coreServiceConnection, Context.BIND_AUTO_CREATE)
    } catch (e: Throwable) {
      Logger2.forest.tag("BaseApplication").e("start core service error!", e)
    }
  }

  private fun getProcessType(context: Context): String {
    // Gives core for the process named after the package and ui for every other process, including
    // cards and feedback.
    return if (Application.getProcessName() == context.packageName) "core" else "ui"
  }

  internal fun getStringRes(@StringRes id: Int): String = contextValue.getString(id)

  internal fun getFormattedString(@StringRes id: Int, vararg formatArgs: Any?): String = contextValue.getString(id, *formatArgs)

  internal fun setDebugMode(debugMode: Boolean) {
    debugEnabled = debugMode

    // 非调试模式可以对打印输出进行控制
    if (debugEnabled) {
      // Debug mode keeps every level and also prints stack traces. Otherwise DebugFlags is
      // disabled and FilteredLogger drops levels below INFO.
      Logger2.forest.plant(StackTraceLogger("mydevices-debug[${getProcessType(contextValue)}]."))
    } else {
      DebugFlags.disable(contextValue)
      Logger2.forest.plant(FilteredLogger("mydevices[${getProcessType(contextValue)}]."))
    }
  }

  fun dispatchConfigurationChanged(newConfig: Configuration) {
    synchronized(listeners) {
      listeners.forEach {
        it.onConfigurationChanged(newConfig)
      }
    }
  }

  fun removeListener(listener: ConfigurationListener) {
    listeners.remove(listener)
  }

  internal fun startCoreService() {
    bindCoreService()
  }

  class FilteredLogger(prefix: String) : Logger2.CallerTagTree(prefix) {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
      // 未开启调试开关时，不打印 INFO 以下级别的日志
      if (priority < Log.INFO && !DebugFlags.isEnabled()) {
        return
      }
      super.log(priority, tag, message, t)
    }
  }

  class StackTraceLogger(prefix: String) : Logger2.CallerTagTree(prefix) {

    /** 输出更详细的 stack trace 信息 */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
      super.log(priority, tag, message, t)
      // A throwable is both handed to the tree and printed to standard error.
      t?.printStackTrace()
    }
  }
}
