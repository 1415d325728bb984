package com.oplus.mydevices

import android.app.Application
import android.content.Context

/**
 * Holds the application context for the card code, which runs outside Koin's reach (widget
 * providers, views made by the host). DeviceApplication calls [setup] once per process.
 */
object CardsApplication {

    private var applicationContext: Context? = null

    @JvmStatic
    fun setup(application: Application) {
        applicationContext = application.applicationContext
    }

    /** Throws IllegalStateException before [setup]. */
    @JvmStatic
    fun getAppContext(): Context = checkNotNull(applicationContext) { "CardsApplication.setup was not called" }

    @JvmStatic
    fun getContext(): Context = getAppContext()

    @get:JvmName("appContext")
    val appContext: Context
        get() = getAppContext()

    @get:JvmName("context")
    val context: Context
        get() = getAppContext()
}
