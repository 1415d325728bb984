/*
 * Defines a cookie store keyed by HttpUrl, plus a shared no-op instance that saves nothing and
 * always returns an empty list.
 */
package app.core

import okhttp3.HttpUrl

interface CookieJar {
    fun saveFromResponse(url: HttpUrl, cookies: List<*>)
    fun loadForRequest(url: HttpUrl): List<*>
    companion object {
        val NO_COOKIES: CookieJar = NoCookies()
        class NoCookies : CookieJar {
            override fun loadForRequest(url: HttpUrl): List<*> = emptyList<Any?>()
            override fun saveFromResponse(url: HttpUrl, cookies: List<*>) { }
        }
    }
}
