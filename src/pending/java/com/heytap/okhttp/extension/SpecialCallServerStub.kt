/*
 * An OkHttp interceptor that, for the requests ClientExtensionHelper selects, rebuilds the request
 * with headers from HeyCenter's header providers and then passes it on. Once the response arrives,
 * each response-header listener gets the original url and a lookup into the response headers.
 * ConfigVersionHandler may then rewrite the response using the config version value. Failures are
 * logged and rethrown.
 */
package com.heytap.okhttp.extension

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor

import app.core.AppLogger
import app.core.ClientExtensionHelper
import app.core.ConfigVersionHandler
import com.heytap.nearx.taphttp.core.HeyCenter

class SpecialCallServerStub(
    val heyCenter: HeyCenter?
):Interceptor {

    private  val logger: AppLogger? by lazy {
        heyCenter?.logger()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var configVersion = ""
        var builder: Request.Builder? = null
        if(ClientExtensionHelper.isShouldIntercept(request)){
            val requestExtensionList = heyCenter?.requestHeaderProviders()
            if (requestExtensionList != null){
                builder = request.newBuilder()
                for (requestExtension in requestExtensionList){

                    val map = requestExtension.headersFor(request.url().toString())

                    for ((k,u) in map){
                        // An empty value removes the header; because header() replaces, a later
                        // provider overrides an earlier one for the same name.
                        if (u.isEmpty()){
                            builder?.removeHeader(k)
                        }else if (k == "TAP-APP-CONF-VER"){
                            configVersion = u
                            // Merges the provider's version with the values the original request
                            // already carries under that header.
                            val headerValue = ConfigVersionHandler.buildHeader(u,request.headers().values(k).toList())
                            builder?.header(k, headerValue)
                        } else{
                            builder?.header(k,u)
                        }
                    }

                }
            }
        }
        // Uses the original request when nothing was intercepted or no providers are available.
        val req = builder?.build() ?: request
        logger?.info("SpecialCallServerStub","request online : url:${req.url()},\n ")
        logger?.info("SpecialCallServerStub","request online:host${req.url().host()} \n headers ${req.headers()}")
        try {
            val uy = chain.proceed(req)

            val listener = heyCenter?.responseHeaderListeners()
            listener?.forEach {
                // Listeners see the original request's url, not the url of the rebuilt request.
                it.onResponse(request.url().toString()) { headerName ->
                    uy.header(headerName)
                }
            }

            // Uses the config version recorded for this request, which stays empty unless a
            // provider supplies one.
            val uy2 = ConfigVersionHandler.handleResponse(uy,configVersion)

            logger?.info("SpecialCallServerStub","response online : code:${uy2.code()} ,url:${request.url()}")
            logger?.info("SpecialCallServerStub","response online: host:${request.url().host()},headers:${uy2.headers()}")

            return uy2

        } catch (e: Throwable){
            logger?.error("SpecialCallServerStub","call server failed",e)
            throw e
        }
    }

}
