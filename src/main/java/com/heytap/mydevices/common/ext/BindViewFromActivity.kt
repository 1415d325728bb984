/*
 * Finds a view by id in the activity on each call and returns null when no view matches.
 */
package com.heytap.mydevices.common.ext

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

internal class BindViewFromActivity(private val activity: Activity, @IdRes private val idRes: Int)
  : Function0<View?> {

  override fun invoke(): View? {
    return activity.findViewById(idRes)
  }
}
