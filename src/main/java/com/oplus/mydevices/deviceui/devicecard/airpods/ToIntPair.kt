/*
 * Pairs the left and right integers for the noise settings combine transform.
 */
package com.oplus.mydevices.deviceui.devicecard.airpods

internal fun toIntPair(left: Int, right: Int) = left to right
