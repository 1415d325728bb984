/*
 * Tests RetryLogicCache and EntitiesSetter: one logic is kept per product id, and a pushed list
 * sets per-host retry counts. "5" is clamped to 2, "-3" gives 0, an empty value gives 1, and an
 * unlisted host gives 0. A later push replaces the whole list, and a blank product id is refused.
 */
package com.heytap.okhttp.extension.retry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class RetryLogicTest {
    @Test
    fun cloudRetryEntriesGivePerHostRetryCountsClampedToTwo() {
        val logic = RetryLogicCache.getOrCreate("retry-product")
        // A second lookup with the same id returns the same instance.
        assertSame(logic, RetryLogicCache.getOrCreate("retry-product"))
        // Before any push every host has 0 retries.
        assertEquals(0, logic.getRetryCount("a.example"))

        EntitiesSetter(logic)(
            listOf(
                RetryEntity("a.example", "5"),
                RetryEntity("b.example", "-3"),
                RetryEntity("c.example", ""),
                RetryEntity("d.example", "1")
            )
        )
        assertEquals(2, logic.getRetryCount("a.example"))
        assertEquals(0, logic.getRetryCount("b.example"))
        assertEquals(1, logic.getRetryCount("c.example"))
        assertEquals(1, logic.getRetryCount("d.example"))
        assertEquals(0, logic.getRetryCount("other.example"))

        // a later push replaces the whole list
        EntitiesSetter(logic)(listOf(RetryEntity("d.example", "2")))
        // a.example was left out of the new list, so it falls back to 0.
        assertEquals(0, logic.getRetryCount("a.example"))
        assertEquals(2, logic.getRetryCount("d.example"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun blankProductIdIsRefused() {
        // An id of only whitespace counts as blank and throws IllegalArgumentException.
        RetryLogicCache.getOrCreate(" ")
    }
}
