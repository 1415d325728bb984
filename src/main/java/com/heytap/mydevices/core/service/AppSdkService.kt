/*
 * Exposes a bound Android service whose binder passes calls from other processes to the injected
 * CoreDeviceManager. A client first hands over a callback binder and its package name through
 * setMonitorToken, which registers them as an agent. It then sends numbered commands with Bundle
 * arguments through handleCommand, and the manager's reply Bundle is returned as is. The lifecycle
 * overrides only log and defer to Service.
 */
package com.heytap.mydevices.core.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.core.CoreDeviceManager
import app.core.IProcessorService
import app.core.Logger2
import org.koin.android.ext.android.inject

class AppSdkService : Service() {

    private val processor: CoreDeviceManager by inject()

    /**
     * Built on the first bind and kept for the life of this service, so every client that binds
     * gets the same binder and shares one processor.
     */
    private val binder by lazy {
        ProcessorBinder(processor)
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger2.debugWithTag(TAG, "onBind")
        return binder
    }

    override fun onCreate() {
        Logger2.debugWithTag(TAG, "onCreate")
        super.onCreate()
    }

    override fun onDestroy() {
        Logger2.debugWithTag(TAG, "onDestroy")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.debugWithTag(TAG, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    private class ProcessorBinder(private val processor: CoreDeviceManager) :
        IProcessorService.Stub() {
        override fun setMonitorToken(callback: IBinder, packageName: String, authority: String) {
            Logger2.debugWithTag(TAG, "setMonitorToken: packageName=$packageName")
            processor.registerAgent(callback, packageName)
        }

        override fun handleCommand(code: Int, params: Bundle): Bundle? {
            return processor.handleTransact(code, params)
        }
    }

    companion object {
        private const val TAG = "AppSdkService"
    }
}
