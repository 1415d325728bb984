/*
 * Holds one card's display data, with uiData as raw bytes. equals and hashCode are overridden so
 * that two cards whose byte arrays have the same contents count as equal, which a data class's
 * default reference comparison of arrays would not do.
 */
package com.oplus.mydevices.domain.entities.cards

import app.core.jsonFormat
import app.core.masked
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.uidata.UiState

/**
 * Card info
 *
 * @property id 唯一id
 * @property uiData jx数据
 * @property isShow 是否显示
 * @property spec 卡片规格
 * @property layoutName 布局名称
 * @property state 数据加载状态
 * @property forceUpdate 是否强制刷新
 */
data class CardInfo(
    var id: String,
    var uiData: ByteArray?,
    var isShow: Boolean = true,
    var spec: CardSpec = CardSpec.SMALL,
    var layoutName: String = "",
    var forceUpdate: Boolean = false,
    var state: UiState = UiState.SUCCESS,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CardInfo

        if (id != other.id) return false
        // Both null counts as equal; exactly one null counts as unequal; two non-null arrays are
        // compared element by element.
        uiData?.let {
            other.uiData?.let {
                if (!uiData.contentEquals(other.uiData)) return false
            } ?: return false
        } ?: kotlin.run {
            other.uiData?.let {
                return false
            }
        }
        if (isShow != other.isShow) return false
        if (spec != other.spec) return false
        if (layoutName != other.layoutName) return false
        if (forceUpdate != other.forceUpdate) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Uses contentHashCode so equal byte contents give equal hashes, matching equals; a null
        // array contributes 0.
        result = 31 * result + (uiData?.contentHashCode() ?: 0)
        result = 31 * result + isShow.hashCode()
        result = 31 * result + spec.hashCode()
        result = 31 * result + layoutName.hashCode()
        result = 31 * result + forceUpdate.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        // Shows only id and uiData decoded as UTF-8 and passed through masked() before formatting;
        // the other fields are left out.
        return "id: $id uIData:${uiData?.let { String(it).masked().jsonFormat() }}"
    }
}
