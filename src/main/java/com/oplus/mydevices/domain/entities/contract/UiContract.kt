package com.oplus.mydevices.domain.entities.contract

/** A part of the card UI process, which DeviceUIService creates when it starts and releases when it stops. */
interface UiContract {
    fun create()

    fun release()
}
