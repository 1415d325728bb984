/*
 * Wraps a CardService so that every CardService call is routed through a java.lang.reflect.Proxy
 * whose CardInvocationHandler holds the wrapped service, and adds resource-injection helpers on
 * top. The proxy is built once when the object is constructed, and each override forwards its
 * arguments to it and returns its result. injectResources picks an engine source path, taking
 * engineConfig first and the host application's install path otherwise. It hands that path to
 * ResourceInjector only when the path is non-empty and exists on disk. isResourceInjectionNeeded
 * and hasEngineCode are separate checks for the caller to run; nothing in the class calls them
 * itself.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import com.nearme.instant.xcard.CardMessageManager
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.ICardEngineListener
import com.nearme.instant.xcard.ICardStatusListener
import com.nearme.instant.xcard.IInterceptor
import com.nearme.instant.xcard.ILaunchInterceptor
import com.nearme.instant.xcard.ILaunchInterceptorV1
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider
import com.nearme.instant.xcard.provider.HostLocationProvider
import com.nearme.instant.xcard.statitics.StatConfig
import java.io.File
import java.lang.reflect.Proxy
import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardConfig
import org.brivirel.card.api.CardInfo
import org.brivirel.card.api.CardService
import org.brivirel.card.api.DownloadListener
import org.brivirel.card.api.GetAllAppsListener
import org.brivirel.card.api.Inset
import org.brivirel.card.api.InstallListener
import org.brivirel.card.api.RuntimeErrorListener
import org.brivirel.card.api.StatisticsListener
import org.brivirel.card.api.UninstallListener
import org.brivirel.card.api.debug.CardDebugController
import org.brivirel.card.api.debug.CardDebugService

/**
 * 具有资源注入功能的快应用引擎代理
 *
 */
class CardServiceDelegator2(
    private val service: CardService,
    val engineConfig: EngineConfig? = null
) : CardService {

    /**
     * Built before the init block runs, because property initializers and init blocks execute in
     * declaration order. Calls made on proxiedService reach CardInvocationHandler, while calls
     * made directly on service bypass it.
     */
    private val proxiedService = CardServiceProxyFactory.createProxy(service)

    init {
        // engineConfig is optional, so this logs null when no config was given.
        Log.d(TAG, "engineCode = ${engineConfig?.engineCode}")
    }

    /**
     * Order of sources: engineConfig.sourceDir wins when set; otherwise the host package is
     * resolved from the two contexts and its installed sourceDir is used. Example: with no
     * engineConfig and a package that PackageManager does not know, NameNotFoundException turns
     * into an empty path, so the method returns without injecting.
     */
    fun injectResources(ctx: Context, resContext: Context) {
        val source = engineConfig?.sourceDir
        val actualSource = if (source != null) {  // 自定义引擎信息
            source
        } else {  // 非自定义引擎信息
            try {
                // Only NameNotFoundException is caught here; any other exception from resolving
                // the package or looking it up propagates to the caller.
                val pkg = HostPackageResolver.resolve(ctx, resContext) // 获取当前宿主应用包名
                ctx.packageManager.getApplicationInfo(pkg, 0).sourceDir
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, "getSourcePath fail.", e)
                ""
            }
        }
        // An empty path marks a failed lookup above, so no injection is attempted.
        if (actualSource.isNullOrEmpty()) {
            return
        }
        val file = File(actualSource)
        // A configured or looked-up path may point to no file; such paths are logged and skipped
        // instead of reaching ResourceInjector.
        if (!file.exists()) {
            Log.w(TAG, "$actualSource not exist")
            return
        }
        // Reached only with a non-empty path to an existing file; ctx and resContext are passed
        // through unchanged.
        ResourceInjector.inject(ctx, resContext, actualSource!!)
    }

    /**
     * Queries the raw service, not the proxy, by reflection, and getDeclaredMethod finds only
     * methods declared on the service's own concrete class, not inherited ones. A null result maps
     * to false. A missing method, a private method (setAccessible is not called), an exception
     * thrown inside the method, or a non-Boolean result all land in the catch and yield true.
     * Example: a class declaring needInjectResource() that returns false gives false; a class
     * without it gives true.
     */
    fun isResourceInjectionNeeded(): Boolean {
        val injectResource: Boolean = try {
            val method = service.javaClass.getDeclaredMethod("needInjectResource")
            method.invoke(service) as Boolean? ?: false
        } catch (e: Exception) {
            Log.e(TAG, "not found needInjectResource func.")
            true
        }
        Log.d(TAG, "needInjectResource $injectResource")
        return injectResource
    }

    /**
     * True only when a config exists and its engineCode is positive; a null config, or a code of
     * zero or below, gives false. The smart cast works because engineConfig is a read-only
     * property.
     */
    fun hasEngineCode(): Boolean {
        return (engineConfig != null && engineConfig.engineCode > 0)
    }

    /**
     * From here to the companion object, each override passes its arguments unchanged to
     * proxiedService and returns its result, so any behavior beyond forwarding comes from
     * CardInvocationHandler.
     */
    override fun init(ctx: Context?, note: String?) {
        proxiedService.init(ctx, note)
    }

    override fun init(context: Context?, packageName: String?, callback: ICardEngineCallback?) {
        proxiedService.init(context, packageName, callback)
    }

    /**
     * Differs from the previous init only in callback type; each overload forwards to the matching
     * overload on the proxy.
     */
    override fun init(context: Context?, packageName: String?, callback: ICardEngineListener?) {
        proxiedService.init(context, packageName, callback)
    }

    override fun setLaunchInterceptor(interceptor: ILaunchInterceptor?) {
        proxiedService.setLaunchInterceptor(interceptor)
    }

    override fun setLaunchInterceptorV1(interceptor: ILaunchInterceptorV1?) {
        proxiedService.setLaunchInterceptorV1(interceptor)
    }

    override fun setCardInterceptor(cardInterceptor: IInterceptor?) {
        proxiedService.setCardInterceptor(cardInterceptor)
    }

    override fun initOaps(hostUrl: String?, serviceUrl: String?) {
        proxiedService.initOaps(hostUrl, serviceUrl)
    }

    override fun setConfig(config: CardConfig?) {
        proxiedService.setConfig(config)
    }

    override fun setLocationProvider(provider: HostLocationProvider?) {
        proxiedService.setLocationProvider(provider)
    }

    override fun grantPermissions(packageName: String?): Boolean {
        return proxiedService.grantPermissions(packageName)
    }

    override fun setStatisticsListener(listener: StatisticsListener?) {
        proxiedService.setStatisticsListener(listener)
    }

    override fun createCard(context: Context?): Card?{
        return proxiedService.createCard(context)
    }

    override fun createCard(context: Context?, path: String?): Card? {
        return proxiedService.createCard(context, path)
    }

    override fun isSupport(featureType: Int): Boolean {
        return proxiedService.isSupport(featureType)
    }

    override fun getPermissionDescriptions(packageName: String?): MutableCollection<String>? {
        return proxiedService.getPermissionDescriptions(packageName)
    }

    override fun setSdkInitTimeParams(timeParams: Bundle?) {
        proxiedService.setSdkInitTimeParams(timeParams)
    }

    override fun install(packageName: String?, checksum: String?, listener: InstallListener?) {
        proxiedService.install(packageName, checksum, listener)
    }

    override fun install(packageName: String?, versionCode: Int, listener: InstallListener?) {
        proxiedService.install(packageName, versionCode, listener)
    }

    override fun uninstall(packageName: String?, listener: UninstallListener?) {
        proxiedService.uninstall(packageName, listener)
    }

    override fun download(packageName: String?, checksum: String?, listener: DownloadListener?) {
        proxiedService.download(packageName, checksum, listener)
    }

    override fun download(packageName: String?, versionCode: Int, callback: DownloadListener?) {
        proxiedService.download(packageName, versionCode, callback)
    }

    override fun queryStatus(
        context: Context?,
        listener: ICardStatusListener?,
        vararg packageName: String?
    ) {
        // The spread operator passes the received package names on as individual vararg elements,
        // so the proxy sees the same array contents.
        proxiedService.queryStatus(context, listener, *packageName)
    }

    override fun getAllApps(listener: GetAllAppsListener?) {
       proxiedService.getAllApps(listener)
    }

    override fun getCardInfo(packageName: String?): CardInfo? {
        return proxiedService.getCardInfo(packageName)
    }

    override fun getAppInfo(packageName: String?): AppInfo? {
        return proxiedService.getAppInfo(packageName)
    }

    override fun setTheme(context: Context?, themePackage: String?) {
        proxiedService.setTheme(context, themePackage)
    }

    override fun updateToNormalMode(roundScreen: Boolean) {
        proxiedService.updateToNormalMode(roundScreen)
    }

    override fun updateToMaterialMode(roundScreen: Boolean) {
        proxiedService.updateToMaterialMode(roundScreen)
    }

    override fun updateToSingleClockMode(backgroundColor: Int) {
        proxiedService.updateToSingleClockMode(backgroundColor)
    }

    override fun updateToSingleColorMode(backgroundColor: Int, isSingleColorMode: Boolean) {
        proxiedService.updateToSingleColorMode(backgroundColor, isSingleColorMode)
    }

    override fun updateToSingleColorMode(backgroundBitmap: Bitmap?, roundScreen: Boolean) {
        proxiedService.updateToSingleColorMode(backgroundBitmap, roundScreen)
    }

    override fun updateToInverseColorMode(roundScreen: Boolean) {
        proxiedService.updateToInverseColorMode(roundScreen)
    }

    override fun setStatConfig(statConfig: StatConfig?) {
        proxiedService.setStatConfig(statConfig)
    }

    override fun isSetStatConfig(): Boolean {
        return proxiedService.isSetStatConfig()
    }

    override fun setMinFontScale(minFontScale: Float) {
        proxiedService.setMinFontScale(minFontScale)
    }

    override fun setMaxFontScale(maxFontScale: Float) {
        proxiedService.setMaxFontScale(maxFontScale)
    }

    override fun setRuntimeErrorListener(eventListener: RuntimeErrorListener?) {
        proxiedService.setRuntimeErrorListener(eventListener)
    }

    override fun setLocationAsyncProvider(provider: HostLocationAsyncProvider?) {
        proxiedService.setLocationAsyncProvider(provider)
    }

    override fun getCardDebugController(): CardDebugController? {
        return proxiedService.getCardDebugController()
    }

    override fun getCardDebugService(): CardDebugService? {
        return proxiedService.getCardDebugService()
    }

    override fun getPlatformVersion(): Int {
        return proxiedService.getPlatformVersion()
    }

    override fun getCardEngineVersion(): String? {
        return proxiedService.getCardEngineVersion()
    }

    override fun getCardEngineVersionCode(): Int {
        return proxiedService.getCardEngineVersionCode()
    }

    override fun suppressPermissionDialog(suppress: Boolean) {
        proxiedService.suppressPermissionDialog(suppress)
    }

    override fun setSupportBlurBackground(supportBlurBackground: Boolean, extra: Map<String, Any>?) {
        proxiedService.setSupportBlurBackground(supportBlurBackground,extra)
    }

    override fun getCardMessageManager(): CardMessageManager? {
        return proxiedService.getCardMessageManager()
    }

    override fun setResContext(context: Context?) {
        proxiedService.setResContext(context)
    }

    override fun createInset(activity: Activity?): Inset? {
        return proxiedService.createInset(activity)
    }

    override fun createInset(activity: Activity?, uid: String?): Inset? {
        return proxiedService.createInset(activity, uid)
    }

    override fun executeAnima(isAnima: Boolean): Boolean {
        return proxiedService.executeAnima(isAnima)
    }

    /**
     * Only forwarded; this object keeps proxiedService and service afterwards, so later calls on
     * it still go to the same proxy.
     */
    override fun release() {
        proxiedService.release()
    }

    override fun clearImageCache() {
        proxiedService.clearImageCache()
    }

    /**
     * A second executeAnima overload that takes a Bundle of extras; the handler receives it as a
     * Method distinct from the one-argument version.
     */
    override fun executeAnima(isAnima: Boolean, extras: Bundle?): Boolean {
        return proxiedService.executeAnima(isAnima, extras)
    }

    /**
     * The companion is named so that the property initializer can call it as
     * CardServiceProxyFactory.createProxy; it also holds TAG for every log line in the class.
     */
    companion object CardServiceProxyFactory {
        private const val TAG = "CardServiceDelegator"

        /**
         * Builds a JDK dynamic proxy that implements only CardService, so each interface call on
         * it is dispatched to the handler's invoke with the Method and arguments. Methods of the
         * service's concrete class that lie outside CardService cannot be reached through the
         * result.
         */
        fun createProxy(service: CardService): CardService {
            // The proxy class is defined in the service's class loader; if that loader cannot see
            // CardService, newProxyInstance throws IllegalArgumentException.
            val loader = service.javaClass.classLoader
            val interfaces = arrayOf<Class<*>>(CardService::class.java)
            val handler = CardInvocationHandler(service)
            // The cast succeeds because the generated proxy class implements the listed interface.
            return Proxy.newProxyInstance(loader, interfaces, handler) as CardService
        }
    }

}
