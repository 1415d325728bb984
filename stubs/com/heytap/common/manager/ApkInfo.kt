// Stand-in for the vendor HTTP stack's app information service: the package name and version of the app.
package com.heytap.common.manager

import android.content.Context

class ApkInfo(private val context: Context, val logger: Any?) {
    fun packageName(): String = context.packageName

}
