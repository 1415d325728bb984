/*
 * Caches ProductModelResponseBean objects as JSON, one file per version, under the directory given
 * by the CachePathProvider. saveModelList writes the file that getModelList reads back, and both
 * find it through getCachePath. Both log failures instead of throwing.
 */
package app.core

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.domain.entities.requestbean.ProductModelResponseBean
import java.io.File

internal class ProductModelConfig(private val path: CachePathProvider) : ProductModelStore {

    /**
     * Returns null when the file is missing or blank, fails to parse, or reading it throws.
     */
    override fun getModelList(version: Int): ProductModelResponseBean? {
        try {
            val cachePath = getCachePath(version)
            val file = File(cachePath)
            if (file.exists()) {
                val modelJson = file.readText()
                if (modelJson != null && !modelJson.isBlank()) {
                    return try {
                        // With LONG_OR_DOUBLE, numbers in fields typed as Object come back as Long
                        // when they are integral and as Double otherwise. For example, 3 becomes
                        // 3L and 3.5 stays 3.5.
                        val gson =
                            GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                        gson.fromJson(
                            modelJson,
                            object : TypeToken<ProductModelResponseBean>() {}.type
                        )
                    } catch (e: Exception) {
                        Logger2.errorThrowable(e)
                        null
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "getModelList: error ${e.message}")
        }
        return null
    }

    override fun saveModelList(version: Int, response: ProductModelResponseBean) {
        Logger2.debugWithTag(TAG, "save model list to local cache")
        try {
            val cachePath = getCachePath(version)
            val modelJson = JsonUtils.toJson2(response)
            if (modelJson != null) {
                FileUtils.writeText(modelJson, cachePath)
            }
        } catch (e: Exception) {
            Logger2.errorWithTag(TAG, "saveModelList: error ${e.message}")
        }
    }

    /**
     * Creates the base directory if it is missing, then uses the version as the file name. Version
     * 4 gives "<base>/4".
     */
    fun getCachePath(version: Int): String {
        val productConfigPath = path.getBasePath()
        val f = File(productConfigPath)
        if (!f.exists()) {
            f.mkdirs()
        }
        return productConfigPath + File.separator + version
    }

    companion object {
        private const val TAG = "ProductModelConfig"
    }
}
