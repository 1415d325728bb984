package app.core

import android.os.Bundle

/** Reads values from a bundle that may be missing. */
object BundleUtils {

    @JvmStatic
    fun getString(bundle: Bundle?, key: String): String? = bundle?.getString(key)

    @JvmStatic
    fun getLongArray(bundle: Bundle?, key: String): LongArray? = bundle?.getLongArray(key)

    @JvmStatic
    fun getStringArrayList(bundle: Bundle?, key: String): ArrayList<String>? = bundle?.getStringArrayList(key)
}
