/*
 * Finds a view by id in the fragment's view on each call, returning null before that view exists
 * or when nothing matches.
 */
package com.heytap.mydevices.common.ext

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

internal class BindViewFromFragment(private val fragment: Fragment, @IdRes private val idRes: Int)
  : Function0<View?> {

  override fun invoke(): View? {
    return fragment.view?.findViewById(idRes)
  }
}
