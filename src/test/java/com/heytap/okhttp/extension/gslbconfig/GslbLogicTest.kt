/*
 * Tests GslbLogic: filterValid drops the entry whose value "x" cannot be parsed, and mergeByUrl
 * joins the values of one URL with ";" in order of first appearance, e.g. "10,20" and "30" give
 * "10,20;30".
 */
package com.heytap.okhttp.extension.gslbconfig

import org.junit.Assert.assertEquals
import org.junit.Test

class GslbLogicTest {
    @Test
    fun unparsableEntriesAreDroppedAndSameUrlValuesJoined() {
        // The logic is looked up by product id.
        val logic = GslbLogicCache.getLogic("gslb-product")
        val entries = listOf(
            GslbEntity("https://a.example", "10,20"),
            GslbEntity("https://b.example", "x"),
            GslbEntity("https://a.example", "30"),
            GslbEntity("https://c.example", "5;6,7")
        )
        val merged = logic.mergeByUrl(logic.filterValid(entries))
        assertEquals(
            listOf("https://a.example" to "10,20;30", "https://c.example" to "5;6,7"),
            merged.map { it.url to it.gslbValue }
        )
    }
}
