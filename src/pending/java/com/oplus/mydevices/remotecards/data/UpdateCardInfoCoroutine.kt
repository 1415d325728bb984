package com.oplus.mydevices.remotecards.data

/**
 * 更新卡片信息
 */
internal suspend fun CardsManager.updateCardInfoCoroutine() {
    // 发送CardInfoList
    emitCardInfoList()
}
