/*
 * Wraps the profile manager's A2DP-connected check as a no-argument Boolean function.
 */
package com.heytap.mydevices.core.linkages.connector

import android.bluetooth.BluetoothProfile

private class MultiScreenStopA2dpAction(private val connector: MultiLinkageConnector) : () -> Boolean {
    override fun invoke(): Boolean = connector.btProfileManager.isProfileConnected(BluetoothProfile.A2DP)
}
