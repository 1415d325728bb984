// Stand-in for the quick-app storage SDK's trusted-host list (org.brivirel.storage.util.PermissionUtil):
// the apps allowed to call the providers, each with the SHA-256 of its signing certificate.
package org.brivirel.storage.util

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object PermissionUtil {
    private val appSigns = ConcurrentHashMap<String, String>()

    /**
     * This app is always trusted. Another app is trusted once its signature was added; with
     * [checkSign], only while it is still signed with that certificate.
     */
    fun isTrustedHost(context: Context, packageName: String, checkSign: Boolean): Boolean {
        if (packageName == context.packageName) {
            return true
        }
        val sign = appSigns[packageName] ?: return false
        return !checkSign || sign.equals(signSha256(context, packageName), ignoreCase = true)
    }

    fun addAppSign(packageName: String, sign: String) {
        appSigns[packageName] = sign
    }

    private fun signSha256(context: Context, packageName: String): String? {
        return try {
            @Suppress("DEPRECATION")
            val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            val certificate = info.signatures?.firstOrNull() ?: return null
            MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray())
                .joinToString("") { "%02x".format(it) }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
