// Stand-in for the vendor HTTP stack's app information service: the app's package name.
package com.heytap.common.manager

import android.content.Context
import app.core.AppLogger

class ApkInfo(private val context: Context, val logger: AppLogger) {
    fun packageName(): String = context.packageName

}
