// Stand-in for the PantaConnect SDK's PlatformInitialization, SdkExtension and WakeupArgs: the application
// context the SDK runs in and the host's optional extensions. No host installs an extension here.
package com.oplus.pantaconnect.sdk

import android.content.Context
import com.google.protobuf.ByteString
import com.oplus.pantaconnect.agents.ConnectParams
import com.oplus.pantaconnect.agents.WakeupParams
import com.oplus.pantaconnect.sdk.discovery.DiscoveryExtension

object PlatformInitialization {
    @JvmStatic
    fun getContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    @JvmStatic
    fun getSdkExtension(): SdkExtension? = null
}

interface ConnectionExtension {
    fun setConnectionInfo(info: ByteString)

    fun connectionOptions(): ConnectParams?
}

interface SdkExtension {
    val connectionExtension: ConnectionExtension?

    fun getDiscoveryExtension(type: String?): DiscoveryExtension?
}

enum class RequestScope {
    DISCOVERY,
    CONNECTION
}

/** The app that the service wakes on the peer device. */
data class WakeupArgs(val packageName: String, val action: String)

fun WakeupArgs.toParams(): WakeupParams =
    WakeupParams.newBuilder().setPackageName(packageName).setAction(action).build()
