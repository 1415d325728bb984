/*
 * Declares a file-private Paint with default settings, built on first access.
 */
package com.oplus.systembarlib

import android.graphics.Paint

private val MockNavigationBarDebugPaint by lazy { Paint() }
