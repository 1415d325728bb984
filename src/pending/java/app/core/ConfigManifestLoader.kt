/*
 * Supplies the TapManifest list for one config from the files under configTrace.configPath and
 * notifies a registered listener when that directory is ready. queryManifests first checks the
 * trace's error code for a placeholder manifest. Otherwise it decodes a file named TapManifest and
 * attaches the paths of matching resource files to its plugins. setFileListener and
 * onConfigChanged both go through notifyListener, and onConfigChanged first refreshes manifestDir.
 */
package app.core

import com.oplus.nearx.cloudconfig.bean.PluginInfo
import com.oplus.nearx.cloudconfig.bean.TapManifest
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigManifestLoader(private val configTrace: ConfigTrace) : ConfigListener2 {
    private val configId: String = configTrace.configId

    /**
     * Null until setFileListener is called, so notifyListener does nothing before then.
     */
    private var fileListener: ((String, File) -> Unit)? = null

    private var manifestDir = File(configTrace.configPath)

    private fun notifyListener() {
        val listener = fileListener
        listener?.invoke(configId, manifestDir)
    }

    // 根据配置的错误码生成占位清单
    private fun buildManifests(manifests: MutableList<TapManifest>) {
        // Each listed error code yields one placeholder manifest with no plugins. Any other code
        // adds nothing, which lets queryManifests go on to read files.
        when (configTrace.errorCode) {
            -8 -> {
                manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
            -3 -> {
                manifests.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                manifests.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            }
            -1 -> {
                manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
        }
    }

    fun setFileListener(listener: (configId: String, file: File) -> Unit) {
        // Setting the same listener again does nothing, so it is not notified twice for the same
        // state.
        if (fileListener != listener) {
            fileListener = listener
            if (endsWithOne(configTrace.state) || isSuccessCode(configTrace.state)) {
                // 如果当前有本地资源 直接回调
                notifyListener()
            }
        }
    }

    fun queryManifests(queryParams: QueryParams2): List<TapManifest> {
        val manifests = CopyOnWriteArrayList<TapManifest>()
        val res = ConcurrentHashMap<String, String>()
        val pluginArray = CopyOnWriteArrayList<PluginInfo>()

        // 创建默认配置
        buildManifests(manifests)
        // A placeholder from buildManifests short-circuits the query, and the directory is never
        // read.
        if (manifests.isNotEmpty()) {
            return manifests
        }

        if (manifestDir.exists() && manifestDir.isDirectory) {
            manifestDir.listFiles()?.forEach { file ->
                if (file.name == "TapManifest") {
                    // 编码方式原始byte[] + PB输出
                    val array = file.readBytes()
                    // An empty TapManifest file is skipped.
                    if (file.canRead() && array.isNotEmpty()) {
                        manifests.add(TapManifest.ADAPTER.decode(array))
                    }
                } else {
                    // Every other file is recorded by name so it can be matched against plugin
                    // names below.
                    res[file.name] = file.absolutePath
                }
            }

            if (manifests.isEmpty()) {
                return listOf(TapManifest())
            }
            // Only the first decoded manifest gets its plugins resolved. Each plugin takes the
            // first file, in map iteration order, whose name contains its pluginName; for example,
            // plugin "ui" matches "ui_1.zip", and a null pluginName matches any file.
            manifests[0].pluginList.forEachIndexed { _, info ->
                val tmpRes = LinkedHashMap<String, String>()
                res.forEach {
                    val key = it.key
                    if (key.contains(info.pluginName.orEmpty())) {
                        tmpRes[it.key] = it.value
                    }
                }
                // A plugin with no matching file is left out of pluginArray because the lambda
                // returns early.
                val newInfo = info.copy(info.pluginName, info.md5, info.size, tmpRes.values.firstOrNull() ?: return@forEachIndexed)
                pluginArray.add(newInfo)
            }
            // The rebuilt manifest ends with true and 0, while the placeholders use false with 1
            // or 2.
            manifests[0] = manifests[0].copy(manifests[0].artifactId, manifests[0].artifactVersion, pluginArray, manifests[0].extInfo, true, 0)
        } else {
            return listOf(TapManifest())
        }
        return manifests
    }

    override fun onConfigChanged(configId: String, code: Int, moduleName: String) {
        val dir = File(configTrace.configPath)
        // Events for other config ids are ignored, as are events when the directory does not
        // exist. The code and moduleName arguments are not used.
        if (configTrace.configId == configId && dir.exists()) {
            manifestDir = dir
            notifyListener()
        }
    }
}
