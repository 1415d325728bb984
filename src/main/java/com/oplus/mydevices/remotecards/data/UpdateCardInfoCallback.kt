/*
 * A shared singleton function with no arguments; calling it does nothing.
 */
package com.oplus.mydevices.remotecards.data

internal object UpdateCardInfoCallback : () -> Unit {
    override fun invoke() {
    }
}
