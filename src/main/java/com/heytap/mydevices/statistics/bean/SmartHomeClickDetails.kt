/*
 * Five string fields describing a click, annotated @Keep so shrinking leaves them intact.
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class SmartHomeClickDetails(
    val iid : String,
    val ssid : String,
    val code : String,
    val value : String,
    val action : String)
