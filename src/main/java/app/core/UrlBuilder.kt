/*
 * Builds a URL by collecting key/value pairs, sorting them by key, URL-encoding each non-empty
 * value as UTF-8 and appending the result as a query. Keys are appended unencoded, and joinQuery
 * decides whether to attach the query with "?" or "&".
 */
package app.core

import android.util.Pair
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections

class UrlBuilder(val mUrl: String) {
    /**
     * Insertion order does not matter because build sorts the list in place, and duplicate keys
     * are all kept.
     */
    val params: MutableList<Pair<String, String?>>

    init {
        params = ArrayList()
    }

    fun addParam(key: String?, value: String): UrlBuilder {
        // A null or empty key drops the pair, while an empty value is kept.
        if (key?.isNotEmpty() == true) {
            params.add(Pair(key, value))
        }
        return this
    }

    /**
     * Null values are kept and rendered as "key=" with nothing after the sign.
     */
    fun addParams(map: Map<String, String?>?): UrlBuilder {
        if (map != null && map.isNotEmpty()) {
            for (key in map.keys) {
                params.add(Pair(key, map[key]))
            }
        }
        return this
    }

    fun build(): String {
        // With no parameters, the URL is returned unchanged and gets no "?".
        if (params.isEmpty()) return mUrl

        //sort key
        Collections.sort(params, comparator)

        val newQueryBuilder = StringBuilder()
        try {
            for (pair in params) {
                // Every pair writes at least "key=", so the builder is non-empty after the first
                // pair and "&" goes only between pairs; b="x y" and a=null on "h/p" give
                // "h/p?a=&b=x+y".
                newQueryBuilder.takeIf { it.isNotEmpty() }?.let {
                    it.append("&")
                }
                val str = pair.second
                if (!str.isNullOrEmpty()) {
                    newQueryBuilder.append(pair.first)
                        .append("=")
                        .append(URLEncoder.encode(pair.second, "UTF-8"))
                } else {
                    newQueryBuilder.append(pair.first).append("=")
                }
            }
        } catch (e: UnsupportedEncodingException) {
            // The checked encoding exception is rethrown unchecked, so build declares none.
            throw IllegalArgumentException(e.message)
        }
        return joinQuery(mUrl, newQueryBuilder.toString())
    }

    object KeyComparator : Comparator<Pair<String, String?>> {
        override fun compare(lhs: Pair<String, String?>?, rhs: Pair<String, String?>?): Int {
            val lhsKey = lhs!!.first
            val rhsKey = rhs!!.first
            // Uses ordinal, case-sensitive String order, so "B" sorts before "a"; both pairs must
            // be non-null.
            return lhsKey.compareTo(rhsKey)
        }
    }

    companion object Factory {
        val comparator: Comparator<Pair<String, String?>> = KeyComparator

        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }

        private fun joinQuery(url: String, query: String): String {
            var result = url
            // For example, "h/p" becomes "h/p?q", "h/p?x=1" becomes "h/p?x=1&q", and "h/p?x=1&"
            // becomes "h/p?x=1&q".
            result += (if (!result.contains("?")) {
                "?$query"
            } else {
                if (result.endsWith("&")) {
                    query
                } else {
                    "&$query"
                }
            })
            return result
        }
    }
}
