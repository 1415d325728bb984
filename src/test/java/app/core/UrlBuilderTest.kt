/*
 * Checks that UrlBuilder appends parameters to an existing query with "&", sorted by key, with
 * values form-encoded. Empty keys are dropped and null values are written empty. With no
 * parameters the URL comes back unchanged.
 */
package app.core

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UrlBuilderTest {
    @Test
    fun sortsKeysEncodesValuesAndJoinsTheQuery() {
        val url = UrlBuilder.create("https://h/p?x=1")
            .addParam("b", "1").addParam("", "dropped").addParam("a", "x y")
            .addParams(mapOf("c" to null))
            .build()
        assertEquals("https://h/p?x=1&a=x+y&b=1&c=", url)
        assertEquals("https://h/p", UrlBuilder("https://h/p").build())
    }
}
