/*
 * Static helper forwarding warnings to Android Log.w; a null message throws.
 */
package org.brivirel.storage.util

import android.util.Log

abstract class StorageLog {
    companion object {
        fun w(tag: String?, msg: String?) {
            Log.w(tag, msg!!)
        }
    }
}
