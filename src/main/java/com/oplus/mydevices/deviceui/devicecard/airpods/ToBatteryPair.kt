/*
 * Pairs a battery level with the device list array as a combine transform.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal fun toBatteryPair(battery: Int, list: IntArray): Pair<Int, IntArray> = battery to list
