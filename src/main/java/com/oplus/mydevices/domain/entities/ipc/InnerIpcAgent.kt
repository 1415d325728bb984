package com.oplus.mydevices.domain.entities.ipc

import android.os.IBinder

/**
 * A client process registered on a core channel: its name, the protocol version it speaks and
 * the callback binder it handed over.
 */
data class InnerIpcAgent(
    val processName: String,
    val version: Int,
    val binder: IBinder
)
