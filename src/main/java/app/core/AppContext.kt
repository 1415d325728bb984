package app.core

import android.content.Context
import com.oplus.mydevices.CardsApplication
import com.oplus.nearx.track.internal.utils.ProcessUtil
import java.util.Locale

/**
 * The tracking module's global settings: the application context (from [CardsApplication]), the
 * region that upload URLs carry, and whether this process may upload. Uploads run in the main
 * process only; the others hand their work to it through the track provider.
 */
object AppContext {

    /** Uploads are on until switched off. */
    @Volatile
    private var uploadEnabled = true

    @JvmStatic
    val instance: AppContext
        get() = this

    @get:JvmName("contextValue")
    val context: Context
        get() = CardsApplication.getAppContext()

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun context(): Context = context

    /** The device's country code, upper case, as the upload path names the region. */
    @JvmStatic
    fun getRegion(): String = Locale.getDefault().country.uppercase(Locale.US)

    /** Whether this process is the one that uploads: the main process. */
    @JvmStatic
    fun isEnableUploadProcess(): Boolean = ProcessUtil.g()

    fun isUploadProcess(): Boolean = isEnableUploadProcess()

    @JvmStatic
    fun isUploadEnabled(): Boolean = uploadEnabled

    fun isCtaOpen(): Boolean = uploadEnabled
}
