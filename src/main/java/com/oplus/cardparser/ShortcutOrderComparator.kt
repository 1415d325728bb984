/*
 * Sorts option entries by the position of their shortcut in the device's shortcut list, using
 * indexOfFirst, so entries with no match get -1 and sort before all matched ones. shortcutKey
 * supplies the id to match, and for one package it maps keys through AudioEffectMapper.
 */
package com.oplus.cardparser

import app.core.AudioEffectMapper
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.OptionsItem
import com.oplus.mydevices.domain.entities.model.Property

/**
 * 按选项 key 对应的 shortcut 在设备 shortcut 列表中的位置排序，找不到的排在最前
 */
internal class ShortcutOrderComparator(
    private val info: DeviceInfo,
    private val property: Property,
) : Comparator<Map.Entry<String, OptionsItem>> {
    override fun compare(
        o1: Map.Entry<String, OptionsItem>?,
        o2: Map.Entry<String, OptionsItem>?
    ): Int {
        val index1 = info.shortcuts.indexOfFirst { it.id == shortcutKey(o1?.key.orEmpty()) }
        val index2 = info.shortcuts.indexOfFirst { it.id == shortcutKey(o2?.key.orEmpty()) }
        return compareValues(index1, index2)
    }

    private fun shortcutKey(key: String): String? {
        // For this package the key is looked up by name for two property ids. Any other property
        // id returns null, so such entries usually get index -1 and sort first.
        if (info.packageName == "com.realme.linkcn") {
            return when (property.id) {
                "soundMode_16128_7" -> AudioEffectMapper.instance.findNameByValue("sound_effect",key)
                "smartNoiseCancellingMode_16128_2" -> AudioEffectMapper.instance.findNameByValue("noise_reduction",key)
                else -> null
            }
        }
        return key
    }
}
