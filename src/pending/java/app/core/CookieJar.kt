package app.core

interface CookieJar {
    fun saveFromResponse(url: HttpUrl, cookies: List<*>)
    fun loadForRequest(url: HttpUrl): List<*>
    companion object {
        // Shared instance that never stores cookies and always returns an empty list.
        val NoCookies: CookieJar = NoCookies()
        class NoCookies : CookieJar {
            override fun loadForRequest(url: HttpUrl): List<*> = emptyList<Any?>()
            override fun saveFromResponse(url: HttpUrl, cookies: List<*>) { }
        }
    }
}
