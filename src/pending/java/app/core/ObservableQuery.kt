/*
 * Runs queries for one config code against the entity provider obtained from configCtrl and hands
 * the rows to a ValueResolver. queryInternal picks the provider's query method by its runtime type
 * and converts rows from an EntityDBProvider through a ResultConverter. It then logs the query and
 * result and passes the list to the resolver. Query conditions and extras may be rewritten in
 * place by a QueryConverter. The create factory returns ObservableQueryExecutor when autoNotify is
 * set and a plain instance otherwise.
 */
package app.core

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.CoreEntity
import com.oplus.nearx.cloudconfig.impl.EntityDBProvider
import com.oplus.nearx.cloudconfig.impl.ObservableQueryExecutor
import java.util.concurrent.atomic.AtomicBoolean

internal open class ObservableQuery(
    private val configCtrl: CloudConfigCtrl,
    val configCode: String
) {

    val observableName = "Observable[$configCode]"

    /**
     * Once set, getConvertedProvider stops rewriting query maps for this instance, so only the
     * first query that has conditions or extras is converted.
     */
    private val queryConverted = AtomicBoolean(false)

    private val entityProvider: EntityProvider<Any>

    init {
        // The cast happens once, at construction; a provider that is not an EntityProvider makes
        // the constructor throw.
        entityProvider = configCtrl.K(configCode, 0) as EntityProvider<Any>
    }

    /**
     * Does nothing for null or empty maps or when the provider is not a QueryConverter. Otherwise
     * the map's own contents are replaced, so the caller's QueryParams sees the converted entries.
     */
    private fun applyQueryConversion(provider: Any?, queryParams: MutableMap<String, Any?>?) {
        if (!queryParams.isNullOrEmpty() && provider is QueryConverter<*>) {
            val converted = (provider as QueryConverter<*>).convertQuery(queryParams) as Map<String, Any?>
            queryParams.clear()
            queryParams.putAll(converted)
        }
    }

    private fun <T : Any> getConvertedProvider(query: QueryParams<out Any>, entityClz: Class<T>): ResultConverter<T, *>? {
        val resultConverter = configCtrl.v(entityClz, query.responseType)
        // With no conditions and no extras, the converter is returned untouched and the flag stays
        // unset.
        if (query.conditions.isNullOrEmpty() && query.extras.isNullOrEmpty()) return resultConverter

        if (!queryConverted.get()) {
            applyQueryConversion(resultConverter, query.conditions)
            applyQueryConversion(resultConverter, query.extras)
            queryConverted.set(true)
        }

        return resultConverter
    }

    open fun <T : Any> query(queryParams: QueryParams<T>, adapter: ValueResolver): Any {
        return queryInternal(queryParams, adapter)
    }

    /**
     * @suppress
     */
    fun <T : Any> queryInternal(queryParams: QueryParams<T>, adapter: ValueResolver): Any {
        try {
            val values = when (val entityProvider = entityProvider) {
                is EntityDBProvider<*> -> {
                    val resultConverter = getConvertedProvider(queryParams, CoreEntity::class.java)
                    entityProvider.g(queryParams).filterNotNull().map {
                        // A row is kept as it is when there is no converter or the converter
                        // returns null.
                        resultConverter?.convert(it as CoreEntity) ?: it
                    }
                }
                is ConfigManifestLoader -> {
                    entityProvider.queryManifests(queryParams)
                }
                is ConfigDataProvider -> {
                    entityProvider.queryItems(queryParams)
                }
                else -> {
                    emptyList()
                }
            }
            CloudLog.debug(
                configCtrl.B(), "Query[$configCode]", "\n" +
                        "$queryParams, \n" +
                        "EntityProvider：${entityProvider.javaClass.simpleName}, \n" +
                        "QueryResult：$values"
            )
            return adapter.resolveValue(queryParams, values as List<T>)
        } catch (e: Exception) {
            CloudLog.error(configCtrl.B(), "Query[$configCode]", "query entities failed , reason is $e")
            // Any exception ends in the resolver being called with an empty list, so callers
            // receive the resolver's empty-result value rather than an exception.
            return adapter.resolveValue(queryParams, emptyList())
        }
    }

    companion object {

        /**
         * Both results are used through the ObservableQuery type; query is open so the executor
         * subclass can replace it.
         */
        fun create(configCtrl: CloudConfigCtrl, configCode: String, autoNotify: Boolean): ObservableQuery {
            return if (autoNotify) ObservableQueryExecutor(configCtrl, configCode)
            else ObservableQuery(configCtrl, configCode)
        }
    }
}
