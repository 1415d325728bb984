/*
 * Builds a coroutine dispatcher on the main looper from an async Handler, leaving it null if
 * creation throws. createHandler asks for an async Handler by reflection, first through
 * createAsync, then through the three-argument constructor, and finally falls back to a plain
 * Handler.
 */
package app.core

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class MainDispatcherProvider {
    companion object {

        @Volatile
        private var choreographer: Choreographer? = null

        @JvmField
        val mainDispatcher: HandlerDispatcher? = try {
            Looper.getMainLooper().createHandler(true).asCoroutineDispatcher()
        } catch (e: Throwable) {
            null
        }

        @JvmStatic
        fun Looper.createHandler(async: Boolean): Handler = if (async) {
            // A fallback is tried only when the lookup before it throws NoSuchMethodException.
            // Other reflection exceptions propagate to the caller.
            try {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
            } catch (ignored: NoSuchMethodException) {
                try {
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                        .newInstance(this, null, true)
                } catch (ignored: NoSuchMethodException) {
                    // This last fallback returns a Handler that is not async.
                    Handler(this)
                }
            }
        } else Handler(this)

    }
}
