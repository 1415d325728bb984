package app.core

import android.os.Bundle
import android.os.IBinder

/** Serves the device apps that bind to the core's SDK service: their commands and their agents. */
interface CoreDeviceManager {
    fun handleTransact(code: Int, params: Bundle?): Bundle

    fun registerAgent(agent: IBinder?, pkg: String?)
}
