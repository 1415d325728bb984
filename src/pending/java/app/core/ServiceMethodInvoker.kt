/*
 * Binds one service method to the call adapter that the cloud-config controller yields for the
 * method's generic return type and annotations. Each invoke forwards the key, the stored params
 * and the arguments to that adapter.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Method

class ServiceMethodInvoker private constructor(private val adapter: EntityAdapter, private val params: CloudConfigMethod) : ServiceMethodAdapter() {

    override operator fun invoke(key: String, args: Array<Any?>): Any? = adapter.a(key, params, args)

    companion object Factory {
        private var TAG = "ServiceMethodInvoker"

        private fun createCallAdapter(cloudConfigCtrlImpl: CloudConfigCtrl, method: Method): EntityAdapter {
            try {
                return cloudConfigCtrlImpl.u(method.genericReturnType, method.annotations) as EntityAdapter
            } catch (e: RuntimeException) {
                // The failure is logged and then rethrown, so create never returns an invoker
                // without an adapter.
                CloudConfigLogger.error(TAG, "createCallAdapter Error is " + e.message, e)
                throw e
            }
        }

        fun create(ccfit: CloudConfigCtrl, method: Method, params: CloudConfigMethod): ServiceMethodInvoker {
            return ServiceMethodInvoker(createCallAdapter(ccfit, method), params)
        }
    }
}
