/*
 * Serves config-interface methods: FACTORY picks the entity type from the method's return type,
 * invoke builds QueryParams2 from the key and arguments, and ObservableQuery runs the query with
 * this adapter as its ValueResolver. The observable flag is set only for Observable<...> return
 * types and changes both how the query is created and how a List element type is found.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.observable.Observable
import java.lang.annotation.Annotation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class ConfigEntityAdapter(
    val cloudConfig: CloudConfigCtrl,
    val responseType: Type,
    val entityType: Type,
    val observable: Boolean
) : EntityAdapter, ValueResolver {

    /**
     * An explicit configCode wins over methodParams.key, and the same choice is used for both the
     * query params and the ObservableQuery.
     */
    override fun invoke(configCode: String?, methodParams: MethodParams, args: Array<Any?>): Any {
        val queryParams = QueryParams2(
            configCode ?: methodParams.key,
            types = listOf(responseType, entityType, getResolvedEntityType())
        )

        // Arguments are consumed only by non-null handlers, in order.
        var index = 0
        methodParams.handlers?.forEach { queryHandler ->
            queryHandler?.handle(queryParams, args[index++])
        }
        // The config code is also stored as a plain "config_code" entry, after every handler has
        // run.
        queryParams.put("config_code", queryParams.getConfigCode())

        return ObservableQuery.create(
            cloudConfig,
            configCode ?: methodParams.key,
            observable
        ).query(queryParams, this)
    }

    /**
     * Example: for List<Foo>, argument 0 of the return type gives Foo; for Observable<List<Foo>>,
     * argument 0 gives List<Foo>, then argument 0 again gives Foo. A raw List return type fails
     * the ParameterizedType cast.
     */
    open fun getResolvedEntityType(): Type {
        return if (entityType == List::class.java)
            ParameterErrors.typeArgument(0, responseType as ParameterizedType).let {
                if (observable) ParameterErrors.typeArgument(0, it as ParameterizedType)
                else it
            }.let { ParameterErrors.rawType(it) }
        else entityType
    }

    companion object Companion{
        /**
         * Observable<Foo> gives entity type Foo with observable set, any other type gives its own
         * raw type, and a raw Observable with no type argument throws IllegalStateException.
         */
        val FACTORY = object : EntityAdapter.Factory {
            override fun create(
                returnType: Type,
                annotations: Array<Annotation>,
                cloudConfig: CloudConfigCtrl
            ): EntityAdapter? {
                val rawType = ParameterErrors.rawType(returnType)
                return if (rawType != Observable::class.java)
                    ConfigEntityAdapter(cloudConfig, returnType, rawType, false)
                else if (returnType is ParameterizedType)
                    ParameterErrors.rawType(ParameterErrors.typeArgument(0, returnType)).let {
                        ConfigEntityAdapter(cloudConfig, returnType, it, true)
                    }
                else throw IllegalStateException("Observable return type must be parameterized as Observable<Foo> or Observable<? extends Foo>")
            }
        }
    }

    /**
     * Values are resolved by ValueResolver.DEFAULT_RESOLVER with no changes of its own.
     */
    override fun resolveValue(queryParams: QueryParams2, className: List<*>?): Any? =
        ValueResolver.DEFAULT_RESOLVER.resolveValue(queryParams, className)

}
