/*
 * Checks that QuickAppCardsBindingDaoImpl keeps a card's device ids after the card is removed, and
 * that replace moves those ids to a new card code. Koin supplies the application Context that the
 * DAO needs.
 */
package com.oplus.mydevices.quickapp.bind

import android.app.Application
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A quick-app card's devices survive the card being removed and re-added under a new code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuickAppCardsBindingDaoImplTest {
    @Before
    fun setUp() {
        // The DAO gets its Context from Koin, so Koin must be started before the DAO is built.
        val app = RuntimeEnvironment.getApplication()
        startKoin { modules(module { single<Context> { app } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun aRemovedCardKeepsItsDevicesForTheCodeThatReplacesIt() {
        val dao = QuickAppCardsBindingDaoImpl()
        // The codes differ only in their middle field, as when the same card comes back under a
        // new code.
        dao.save("10000461&7&1", listOf("a", "b"))
        // Removing a card does not delete its devices: find still returns them afterwards.
        dao.remove("10000461&7&1")
        assertEquals(listOf("a", "b"), dao.find("10000461&7&1"))

        // replace returns the old code's devices, and after it, find gives the same devices under
        // the new code.
        assertEquals(listOf("a", "b"), dao.replace("10000461&7&1", "10000461&8&1"))
        assertEquals(listOf("a", "b"), dao.find("10000461&8&1"))
        // Replacing a code that has never been saved gives an empty list, not null.
        assertEquals(emptyList<String>(), dao.replace("10000461&9&1", "10000461&10&1"))
    }
}
