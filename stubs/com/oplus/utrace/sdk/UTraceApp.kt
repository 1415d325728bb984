// Stand-in for the vendor trace SDK's app holder: the context and package name that records carry.
package com.oplus.utrace.sdk

import android.content.Context

object UTraceApp {
    @JvmStatic
    var context: Context? = null
        set(value) {
            field = value?.applicationContext ?: value
        }

    @JvmStatic
    val pkgName: String?
        get() = context?.packageName
}
