/*
 * Function object whose invoke simply runs the supplied onStart callback.
 */
package com.oplus.mydevices.smarthome

internal class UnbindDeviceCallback(
    private val onStart: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onStart()
    }
}
