/*
 * Turns a reflected service method into an invokable adapter whose invoke receives a name and an
 * argument array. createServiceMethod first rejects unusable return types, then parses the method
 * with CloudConfigMethod.FACTORY and passes the result to ServiceMethodInvoker.Factory to build
 * the concrete adapter.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Method

abstract class ServiceMethodAdapter {
    abstract operator fun invoke(name: String, args: Array<Any?>): Any?

    companion object {
        /**
         * Checks the method's return type and builds the adapter that handles calls to it.
         */
        fun createServiceMethod(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceMethodAdapter {
            val returnType = method.genericReturnType
            // The generic return type is checked, and a type the check reports as containing a
            // type variable or wildcard fails fast with an IllegalArgumentException naming the
            // method.
            if (ParameterErrors.containsTypeVariableOrWildcard(returnType)) {
                throw IllegalArgumentException(
                    "Method " + method
                            + " return type must not include a type variable or wildcard: "
                            + returnType
                )
            }
            // Only primitive void is identical to Void.TYPE; a boxed Void return type passes this
            // check.
            if (returnType === Void.TYPE) {
                throw IllegalArgumentException(
                    "$method : Service methods cannot return void."
                )
            }

            val prop = CloudConfigMethod.FACTORY.parse(cloudConfigCtrl, method)
            return ServiceMethodInvoker.Factory.create(cloudConfigCtrl, method, prop)
        }
    }
}
