/*
 * Manages a bound connection to an Android service and hands callers its binder interface. bind
 * starts the binding. onServiceConnected stores the binder, sets state to 1 and releases the latch
 * that getService blocks on for up to two seconds. Disconnect and unbind clear the binder and
 * replace the latch. State changes from bind and from the connection callbacks go to the callback
 * most recently passed to bind.
 */
package app.core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CoreServiceConnManager(private val context: Context?) : ServiceConnector {

    @Volatile
    private var binder: CoreServiceStub? = null;
    var bindCallback: ((Int) -> Unit)? = null
        private set
    /**
     * Counts down on connection and is replaced after a disconnect or unbind, so a later await
     * waits for the next connection.
     */
    @Volatile
    private var bindLatch: CountDownLatch = CountDownLatch(1)
    private val lock: Any = Any()

    /**
     * Starts at 3. It becomes 2 once bindService returns without throwing, 1 when the service
     * connects, and 3 again on disconnect, on unbind or when bindService throws. Only 1 counts as
     * connected in getService and bind.
     */
    @Volatile
    private var state: Int = 3

    /**
     * True from a bindService call that did not throw until unbind, so unbindService is only
     * called for a connection this instance started.
     */
    private var bound: Boolean = false

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger2.info(TAG, "on service connected")
            // The binder is stored before the latch is released, so a thread woken in getService
            // reads the new binder.
            setBinder(CoreServiceStub.Stub.asInterface(service))
            setState(1)
            bindLatch.countDown()
            bindCallback?.invoke(state)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Logger2.info(TAG, "on car service disconnected!")
            setState(3)
            setBinder(null)
            bindLatch = CountDownLatch(1)
            bindCallback?.invoke(state)
        }
    }

    /**
     * Runs under lock, so concurrent callers take turns. If not connected, it starts a bind and
     * waits up to 2000 ms. On timeout or interruption it still returns the current binder, which
     * may be null.
     */
    override fun getService(): IInterface? {
        synchronized(lock) {
            if (this.state != 1) {
                try {
                    bind()
                    Logger2.info(TAG, "wait get binder interface")
                    bindLatch.await(2000, TimeUnit.MILLISECONDS)
                } catch (e: java.lang.Exception) {
                    Logger2.error(TAG, "wait for interface error!", e)
                }
                Logger2.info(TAG, "getInterfaceLock $binder")
                return binder
            } else {
                return binder
            }
        }
    }

    /**
     * The callback is replaced even when the method returns early. Returns false if already
     * connected or if there is no context; otherwise returns the Boolean from bindService.
     */
    override fun bind(callback: ((Int) -> Unit)?): Boolean {
        Logger2.info(TAG, "bind core service, state : $state")
        bindCallback = callback
        if (this.state == 1) {
            Logger2.debug(TAG, "current state: $state")
            return false
        }
        val context = this.context ?: run {
            Logger2.info(TAG, "context is null")
            return false
        }

        var result = false
        state = try {
            result = context.bindService(
                createServiceIntent(),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            bound = true
            2
        } catch (e: Throwable) {
            Logger2.warn(TAG, "bind service error!")
            3
        }

        bindCallback?.invoke(state)
        return result
    }

    fun createServiceIntent(): Intent {
        // Uses the app's own package when a context exists, otherwise the fixed package constant.
        return Intent(CORE_SERVICE_NAME).apply {
            `package` = this@CoreServiceConnManager.context?.packageName ?: CORE_APP_PKG
        }
    }


    override fun unbind(): Boolean {
        val context = this.context ?: run {
            Logger2.info(TAG, "context is null")
            return false
        }
        Logger2.info(TAG, "unbind state : $state")

        try {
            // Without an earlier successful bind this returns false and leaves state alone. The
            // binder is cleared so getService cannot return a stale interface.
            if (bound) {
                context.unbindService(serviceConnection)
                bound = false
                state = 3
                bindLatch = CountDownLatch(1)
                binder = null
                return true
            }
        } catch (e: Exception) {
            Logger2.warn(TAG, "unbind error e -> $e")
        }
        return false
    }


    fun setBinder(binder: CoreServiceStub?) {
        this.binder = binder
    }


    fun getState(): Int = state


    fun setState(state: Int) {
        this.state = state
    }


    companion object {
        private const val TAG = "CoreServiceConnManager"
        private const val CORE_SERVICE_NAME = "com.oplus.mydevices.CoreService"
        private const val CORE_APP_PKG = "com.heytap.mydevices"
    }
}
