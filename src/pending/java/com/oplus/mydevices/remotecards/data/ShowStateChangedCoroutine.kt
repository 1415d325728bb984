package com.oplus.mydevices.remotecards.data

import app.core.CardsChecker

internal suspend fun CardsManager.showStateChangedCoroutine(ids: List<String>, isShow: Boolean) {
    CardsChecker.check()
    // Flags every card with this id, in any spec. Unknown ids change nothing.
    ids.forEach { id ->
        getCardInfoMap().filter { entry -> entry.key.id == id }.forEach { entry -> entry.value.show = isShow }
    }
    regeneratePackerCardInfoIfNeed()
    emitCardInfoList()
}
