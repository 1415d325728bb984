/*
 * Exposes connector.findSwitchDevice as a no-argument function returning a nullable Device.
 */
package com.heytap.mydevices.core.linkages.connector

import app.core.Device

private class MultiScreenStopDeviceAction(private val connector: MultiLinkageConnector) : () -> Device? {
    override fun invoke(): Device? = connector.findSwitchDevice()
}
