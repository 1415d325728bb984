/*
 * Checks, under Robolectric with a plain Application, how observables derived by map, observeOn
 * and subscribeOn relate to their source. Clearing a derived one runs the source's clear action, a
 * value emitted on the source reaches every derived subscriber, and a second subscribeOn is
 * rejected. The last test calls the callback wrappers directly with one Subscriber that records
 * values and errors, to see which wrappers pass a value or an error on.
 */
package com.oplus.nearx.cloudconfig.observable

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObservableTest {

    @Test
    fun derivedObservablesClearTheirSourceAndTheSchedulerIsSetOnce() {
        // Counts runs of the clear action given to create; each of the two derived observables
        // cleared below must run it once, giving 2.
        var cleared = 0
        val source = Observable.create(object : OnSubscribe {}) { cleared++ }
        // Nothing is subscribed yet, so the test expects emit to report false.
        assertFalse(source.emit("value"))

        source.map { it }.clearSubscribers()
        source.observeOn(Scheduler.mainScheduler).clearSubscribers()
        assertEquals(2, cleared)

        source.subscribeOn(Scheduler.ioScheduler)
        // The catch takes only IllegalArgumentException, so if the second subscribeOn returns
        // normally, the AssertionError escapes and fails the test.
        try {
            source.subscribeOn(Scheduler.ioScheduler)
            throw AssertionError("a second scheduler was accepted")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun derivedObservablesPassTheSourcesValuesOn() {
        val source = Observable.create(object : OnSubscribe {}, null)
        val values = ArrayList<Any?>()
        source.map { (it as String).length }.subscribe({ values.add(it) })
        source.observeOn(Scheduler.mainScheduler).subscribe({ values.add(it) })
        source.subscribeOn(Scheduler.mainScheduler).subscribe({ values.add(it) })

        assertTrue(source.emit("abc"))
        // Entries come in subscription order: map turns "abc" into its length 3, and the other two
        // pass "abc" unchanged.
        assertEquals(listOf<Any?>(3, "abc", "abc"), values)
    }

    @Test
    fun callbacksPassMappedValuesAndErrorsOnlyToThoseWhoTakeThem() {
        val values = ArrayList<Any?>()
        val errors = ArrayList<Throwable>()
        val subscriber = object : Subscriber {
            override fun invoke(value: Any?) {
                values.add(value)
            }

            override fun onError(error: Throwable) {
                errors.add(error)
            }
        }

        // "abc" maps to 3, which is recorded; null maps to null, and the expected list below shows
        // that nothing is recorded for it.
        val map = MapValueCallback({ (it as String?)?.length }, subscriber)
        map("abc")
        map(null)
        // On the main thread the main scheduler delivers at once.
        ObserveOnValueCallback(Scheduler.mainScheduler, subscriber)("main")
        assertEquals(listOf<Any?>(3, "main"), values)

        val failure = IllegalStateException("no data")
        MapErrorCallback(subscriber)(failure)
        // The lambda records into values, yet values must stay at two entries and errors must hold
        // only the failure from MapErrorCallback, so this wrapper must not pass the error to it.
        SubscribeOnErrorCallback { values.add(it) }(failure)
        assertEquals(listOf(failure), errors)
        assertEquals(2, values.size)
    }
}
