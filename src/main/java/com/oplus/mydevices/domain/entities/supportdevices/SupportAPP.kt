/*
 * Keeps a fixed package name plus a mutable, nullable app name and icon.
 */
package com.oplus.mydevices.domain.entities.supportdevices

import android.graphics.drawable.Drawable

data class SupportAPP(
    val packageName: String,
    var appName: String?,
    var icon: Drawable?
)
