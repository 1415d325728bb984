/*
 * Manages one binding to a service that is looked up by action within this app's own package, and
 * hands out its binder as a CoreServiceStub interface. getService is the blocking entry point:
 * when not connected, it swaps in a fresh latch and calls bind. It then waits up to 3000 ms for
 * onServiceConnected to set the interface and count the latch down. The connection callbacks, bind
 * and unbind all update the shared state and uiService. onServiceDisconnected and unbind reset
 * them to disconnected and null.
 */
package app.core

import app.core.Logger2.Companion.logger

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class UiServiceConnManager(private val context: Context) : ServiceConnector {

    companion object {
        private const val TAG = "UIServiceConnManager"

        private const val UI_SERVICE_ACTION = "com.oplus.mydevices.action.UI_SERVICE"

        // Connection states kept in [state]
        private const val STATE_CONNECTED = 1
        private const val STATE_CONNECTING = 2
        private const val STATE_DISCONNECTED = 3
    }

    /**
     * Null until a connection arrives, and null again after a disconnect or a successful unbind,
     * so getService can return null.
     */
    @Volatile
    private var uiService: CoreServiceStub? = null
    @Volatile
    private var state: AtomicInteger = AtomicInteger(STATE_DISCONNECTED)
    /**
     * Replaced on each getService attempt before bind runs, so the callback counts down the latch
     * that the current caller waits on.
     */
    @Volatile
    private var connectedLatch = CountDownLatch(1)
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            logger.infoWithTag(TAG, "on service connected")
            state.set(STATE_CONNECTED)
            uiService = CoreServiceStub.Stub.asInterface(service)
            logger.infoWithTag(TAG, "countDown: $connectedLatch")
            connectedLatch.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            logger.infoWithTag(TAG, "on service disconnected!")
            // Back to DISCONNECTED, so the next getService call binds again instead of taking
            // the fast path.
            state.set(STATE_DISCONNECTED)
            uiService = null
        }

    }

    @Synchronized
    override fun getService(): IInterface? {
        if (state.get() == STATE_CONNECTED) return uiService
        try {
            connectedLatch = CountDownLatch(1)
            logger.infoWithTag(TAG, "new countDown: $connectedLatch")
            bind()
            // If the callback already ran, the count is zero and await returns at once. After 3000
            // ms without it, the call returns whatever uiService holds, which is null if no
            // connection arrived.
            connectedLatch.await(3000, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            logger.errorWithTag(TAG, "wait for interface error!", e)
        }
        return uiService
    }

    override fun bind(callback: ((Int) -> Unit)?): Boolean {
        logger.infoWithTag(TAG, "bind ui service, state : $state")
        // Being already connected leaves nothing to do, and false is returned, the same value as a
        // failed bind.
        if (state.get() == STATE_CONNECTED) {
            logger.debugWithTag(TAG, "current state: $state")
            return false
        }
        return try {
            state.set(STATE_CONNECTING)
            context.bindService(buildBindIntent(), connection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            logger.errorWithTag(TAG, "bind service error!")
            state.set(STATE_DISCONNECTED)
            false
        }
    }

    private fun buildBindIntent(): Intent {
        return Intent().apply {
            action = UI_SERVICE_ACTION
            // Setting the package limits resolution of the intent to this app's own services.
            `package` = context.packageName
            putExtra("CALL_PROCESS_NAME", "com.heytap.mydevices")
        }
    }

    override fun unbind(): Boolean {
        logger.infoWithTag(TAG, "unbind state : $state")
        try {
            // Unbinds whenever a binding may still be registered, connected or not. True means
            // this call did the unbinding.
            context.unbindService(connection)
            state.set(STATE_DISCONNECTED)
            uiService = null
            return true
        } catch (e: Exception) {
            // unbindService throws when the connection is not registered, so a false result means
            // state and uiService were left as they were.
            logger.errorWithTag(TAG, "unbind error e -> $e")
        }
        return false
    }


}
