/*
 * Exercises UIServiceIpcManager.remoteRequest against scripted binder stubs standing in for the UI
 * process. UiService pops one scripted answer per request and counts the calls. Connector hands
 * out that service, or none, and code() reads the numeric code from the ipcResponse JSON. The
 * cases cover a dead first call that is retried and succeeds, a retry that dies again, and no
 * bound service.
 */
package com.heytap.mydevices.core.ipc.service

import android.app.Application
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IInterface
import app.core.CoreServiceStub
import app.core.ServiceConnector
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UIServiceIpcManagerTest {

    /** The UI process's service: answers each request with the next of [answers]. */
    private class UiService(private val answers: MutableList<() -> Bundle>) : CoreServiceStub.Stub() {
        /**
         * Counts calls so the test can prove how often the manager asked.
         */
        var requests = 0
        override fun request(method: String?, params: String?, args: String?, extra: Bundle?): Bundle {
            // Each request consumes one scripted answer, so a request beyond the script fails on
            // an empty list.
            requests++
            return answers.removeAt(0)()
        }
    }

    private class Connector(private val service: IInterface?) : ServiceConnector {
        var unbinds = 0
        override fun getService(): IInterface? = service
        /**
         * Binding reports success at once and never calls back.
         */
        override fun bind(callback: ((Int) -> Unit)?): Boolean = true
        override fun unbind(): Boolean { unbinds++; return true }
    }

    /**
     * Needs ipcResponse in the bundle, so every path under test must return a bundle carrying it.
     */
    private fun code(bundle: Bundle): Int = JSONObject(bundle.getString("ipcResponse")!!).getInt("code")

    @Test
    fun deadUiProcessIsRetriedOnceAndMissingServiceGivesTheDefaultAnswer() = runBlocking {
        val ok = Bundle().apply { putString("ipcResponse", "{\"code\":0,\"msg\":\"\"}") }
        // The first call throws DeadObjectException and the second returns the ok bundle, so
        // success takes exactly one retry.
        val service = UiService(mutableListOf({ throw DeadObjectException("gone") }, { ok }))
        val result = UIServiceIpcManager(Connector(service)).remoteRequest("ui_interface", "core", "{}", null)
        assertEquals(2, service.requests)
        assertEquals(0, code(result))

        // A second dead answer on the retry is returned as is: one retry only.
        val dead = UiService(mutableListOf({ throw DeadObjectException("gone") }, { throw DeadObjectException("again") }))
        // Code 8 is the answer when the retry also dies.
        assertEquals(8, code(UIServiceIpcManager(Connector(dead)).remoteRequest("ui_interface", "core", "{}", null)))
        assertEquals(2, dead.requests)

        // No UI service bound: the default answer, code 7.
        assertEquals(7, code(UIServiceIpcManager(Connector(null)).remoteRequest("ui_interface", "core", "{}", null)))
    }
}
