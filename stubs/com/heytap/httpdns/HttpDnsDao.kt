// Stand-in for the vendor HTTP DNS cache database: one per process and file suffix.
package com.heytap.httpdns

import android.content.Context
import app.core.AppLogger
import java.util.concurrent.ConcurrentHashMap

class HttpDnsDao private constructor(
    val context: Context,
    val logger: AppLogger,
    val processName: String,
    val fileSuffix: String
) {
    companion object g {
        private val daos = ConcurrentHashMap<String, HttpDnsDao>()

        /** The dao of this process and suffix, made on first use. */
        fun a(context: Context, logger: AppLogger, processName: String, fileSuffix: String): HttpDnsDao =
            daos.getOrPut(processName + fileSuffix) {
                HttpDnsDao(context.applicationContext ?: context, logger, processName, fileSuffix)
            }
    }
}
