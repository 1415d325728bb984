package com.oplus.mydevices.domain.entities.contract

/** A part of the core process, which CoreProxyManager creates when CoreService starts and releases when it stops. */
interface CoreContract {
    fun create()

    fun release()
}
