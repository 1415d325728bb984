/*
 * Three integer scan-result fields, annotated @Keep so shrinking leaves them intact.
 */
package com.heytap.mydevices.statistics.bean

import androidx.annotation.Keep

@Keep
data class SmartHomeScanResult(
    val assistantScreen:Int,
    val launcher:Int,
    val deviceCenter:Int)
