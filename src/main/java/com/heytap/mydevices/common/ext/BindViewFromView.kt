/*
 * Finds the view itself or a descendant by id on each call, returning null when none matches.
 */
package com.heytap.mydevices.common.ext

import android.view.View
import androidx.annotation.IdRes

internal class BindViewFromView(private val view: View, @IdRes private val idRes: Int)
  : Function0<View?> {

  override fun invoke(): View? {
    return view.findViewById(idRes)
  }
}
