/*
 * Provides time helpers: a shared lazy formatter, a formatted wall-clock stamp and a millisecond
 * clock that reads from `TimeSource`.
 */
package com.heytap.common.util

import app.core.TimeSource

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val timeFormat by lazy {
  SimpleDateFormat("dd HH:mm:ss", Locale.US)
}

fun formatTimestamp(): String {
  // A new formatter is built on each call and uses the default locale. Its pattern has a two-digit
  // year and ends with milliseconds after a hyphen.
  val format = SimpleDateFormat("yy-MM-dd HH:mm:ss-SSS")
  return format.format(Date())
}

/**
 * 获取当前时间戳，由 TimeSource.instance.currentTimeMillis() 提供。
 */
fun currentTime(): Long {
  return TimeSource.instance.currentTimeMillis()
}
