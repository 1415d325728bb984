/*
 * Declares a file-private PathInterpolator with control points (0.33, 0) and (0.67, 1), created
 * lazily.
 */
package com.oplus.systembarlib

import android.view.animation.PathInterpolator

private val MockNavigationBarColorAnimInterpolator by lazy { PathInterpolator(0.33f, 0f, 0.67f, 1f) }
