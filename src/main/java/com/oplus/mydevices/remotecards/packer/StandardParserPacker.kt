/*
 * Writes a JSON card description into a DSLCoder. onPack first grants URI read access for the
 * FileProvider authorities found in the raw bytes. It then clears every value the coder's current
 * card holds and sets every value from the new JSON. removeOldData and applyCustomData walk the
 * same tree shape: each object has an id, its other keys are properties of that id, and a child
 * array holds nested objects.
 */
package com.oplus.mydevices.remotecards.packer

import app.core.Logger2
import app.core.UriBitmapUtils

import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardwidget.domain.pack.BaseDataPack
import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * 将 uiData 中的数据写入卡片：先移除旧数据，再设置新数据
 */
internal class StandardParserPacker(private val uiData: ByteArray) : BaseDataPack() {

    /**
     * 查找 uiData 中的 FileProvider authority
     */
    fun findFpAuthorities(uiDataString: String): List<String> {
        // Each match runs from the authority prefix up to the next double quote, and all
        // backslashes are then dropped, so the JSON-escaped text
        // com.oplus.mydevices.fileprovider\/img\/a.png yields
        // com.oplus.mydevices.fileprovider/img/a.png; an exception ends the scan but keeps the
        // matches found so far.
        val matcher = fpPattern.matcher(uiDataString)
        val authorities = mutableListOf<String>()
        try {
            while (matcher.find()) {
                val fpAuthority = matcher.group()
                authorities.add(fpAuthority.removePrefix("\\").replace("\\", ""))
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "findFPAuthority error: ${e.message}")
        }
        return authorities
    }

    /**
     * 授予 fps sourceUiData 文件读取权限
     */
    private fun grantFpUriPermissions(uiDataString: String) {
        val authorities = findFpAuthorities(uiDataString)
        authorities.forEach {
            val uri = UriBitmapUtils.parseUri(it)
            // Entries for which parseUri returns null are skipped without logging.
            if (uri != null) {
                UriBitmapUtils.grantUriPermissions(uri, BaseApplication.context)
            }
        }
    }

    /**
     * 移除旧数据
     */
    fun removeOldData(oldJsonObject: JSONObject, dslCoder: DSLCoder) {
        val id = oldJsonObject.optString("id")
        val keys = oldJsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            // id and type are never removed, and child entries that are not JSON objects are
            // skipped; every other key is cleared under the id of the object holding it, e.g.
            // {"id":"t","text":"a"} leads to removeData("t", "text").
            when (key) {
                "child" -> {
                    val childArray = oldJsonObject.optJSONArray(key)
                    val childCount = childArray?.length() ?: 0
                    for (index in 0 until childCount) {
                        val childObject = childArray?.optJSONObject(index) ?: continue
                        removeOldData(childObject, dslCoder)
                    }
                }

                "id", "type" -> {
                    // do nothing
                }

                else -> {
                    dslCoder.removeData(id, key)
                }
            }
        }
    }

    /**
     * 应用新数据
     */
    fun applyCustomData(jsonObject: JSONObject, dslCoder: DSLCoder) {
        val id = jsonObject.optString("id")
        val keys = jsonObject.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            when (key) {
                "child" -> {
                    val childArray = jsonObject.optJSONArray(key)
                    val childCount = childArray?.length() ?: 0
                    for (index in 0 until childCount) {
                        val childObject = childArray?.optJSONObject(index) ?: continue
                        applyCustomData(childObject, dslCoder)
                    }
                }

                else -> {
                    val value = jsonObject.get(key)
                    dslCoder.setCustomData(id, key, value)
                }
            }

        }
    }

    override fun onPack(coder: DSLCoder): Boolean {
        val uiDataString = String(uiData)
        // 授予FP权限
        grantFpUriPermissions(uiDataString)

        // stateData
        val stateJsonObject = JSONObject(uiDataString)

        // oldData
        val oldCard = coder.build()
        // The old values come from the card the coder builds at this point, so they are removed
        // before the new ones are set; if uiData is not valid JSON, the parse above has already
        // thrown and nothing is removed.
        val oldJsonObject = JSONObject(String(oldCard))
        removeOldData(oldJsonObject, coder)

        applyCustomData(stateJsonObject, coder)
        return true
    }

    private val fpPattern: Pattern by lazy {
        // 构建正则表达式模式
        Pattern.compile("com.oplus.mydevices.fileprovider[^\"]+")
    }

    companion object {
        private const val TAG = "StandardParserPacker"
    }
}
