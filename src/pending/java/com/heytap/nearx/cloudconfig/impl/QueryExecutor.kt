/*
 * Queries the entities of one config code through the provider created at construction, and passes
 * the result list to an IDataWrapper. realQuery picks a path from the provider's runtime type.
 * Database results are mapped through an EntityConverter, file providers return their list as is,
 * and any other provider gives an empty list. The first database query with non-empty query params
 * lets a converter that is also a QueryConverter rewrite those maps in place.
 */
package com.heytap.nearx.cloudconfig.impl

import app.core.AppLogger
import app.core.CollectionUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.EntityConverter
import com.heytap.nearx.cloudconfig.api.EntityProvider
import com.heytap.nearx.cloudconfig.api.QueryConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 辅助查询数据
 */
@Suppress("FunctionName", "ClassName")
open class QueryExecutor<T> constructor(private val cloudConfig: CloudConfigCtrl, val configCode: String) {
    companion object {
        /**
         * With observable true this returns an ObservableQueryExecutor, otherwise a plain
         * QueryExecutor.
         */
        fun <T> newQuery(cloudConfig: CloudConfigCtrl, configCode: String, observable: Boolean = false): QueryExecutor<T> {
            return if (observable) {
                ObservableQueryExecutor(cloudConfig, configCode)
            } else {
                QueryExecutor(cloudConfig, configCode)
            }
        }
    }

    val TAG: String = "Observable[$configCode]"
    /**
     * Set after the first conversion of non-empty query params and never reset, so the executor
     * converts query params at most once.
     */
    private val isQueryConverted = AtomicBoolean(false)
    /**
     * Created once with the argument 0, and its runtime type selects the branch in realQuery.
     */
    private val entityProvider: EntityProvider<*> = cloudConfig.newEntityProvider(configCode, 0) as EntityProvider<Any>


    /**
     * Clears and refills the same map rather than swapping it, so the caller's params object holds
     * the rewritten query. A null or empty map, or a converter that is not a QueryConverter,
     * leaves the map unchanged.
     */
    private fun convertQueryParams(conv: Any?, query: MutableMap<String, String>?) {
        if (query != null && query.isNotEmpty() && conv is QueryConverter) {
            val newQuery = (conv as QueryConverter).convertQuery(query)
            query.clear()
            query.putAll(newQuery)
        }
    }

    private fun <T> entityConverter(params: EntityQueryParams, type: Class<T>): EntityConverter<T, Any>? {
        val converter = cloudConfig.entityConverter(type, params.entityType())
        if ((null != params.queryMap && params.queryMap.isNotEmpty()) || !params.queryLike.isNullOrEmpty()) {
            // Once the flag is set, this returns the converter without touching the maps.
            if (isQueryConverted.get()) return converter

            convertQueryParams(converter, params.queryMap)
            convertQueryParams(converter, params.queryLike)
            isQueryConverted.set(true)
        }
        return converter
    }

    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper = IDataWrapper.default): R {
        return realQuery(queryParams, adapter)
    }

    fun <R> realQuery(queryParams: EntityQueryParams, adapter: IDataWrapper): R {
        return try {
            val result = when (entityProvider) {
                is EntityDBProvider -> {
                    val converter = entityConverter(queryParams, CoreEntity::class.java)
                    // A null provider result becomes an empty list. Each entity is kept unchanged
                    // when there is no converter or convert returns null.
                    CollectionUtils.orEmpty(entityProvider.queryEntities(queryParams)).map {
                        // 进行转换
                        converter?.convert(it) ?: it
                    }
                }
                is EntityPluginFileProvider -> {
                    entityProvider.queryEntities(queryParams)
                }
                is EntityFileProvider -> {
                    entityProvider.queryEntities(queryParams)
                }
                else -> {
                    CollectionUtils.emptyList()
                }
            }
            AppLogger.info(cloudConfig.logger, "Query[$configCode]", "\n$queryParams, \nEntityProvider：${entityProvider.javaClass.simpleName}, \nQueryResult：$result")
            adapter.wrap(queryParams, result as List<T>) as R

        } catch (e: Exception) {
            // An exception from the query, the conversion or the wrapping is logged at debug
            // level, and the wrapper then gets an empty list.
            AppLogger.debug(cloudConfig.logger, "Query[$configCode]", "query entities failed , reason is $e")
            val result = CollectionUtils.emptyList<Any>()
            adapter.wrap(queryParams, result) as R
        }
    }


}
