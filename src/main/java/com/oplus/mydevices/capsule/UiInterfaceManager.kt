package com.oplus.mydevices.capsule

import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every call but the query schedules its work on the main thread in a fresh scope and returns at
 * once, so it can be called from any thread.
 */
class UiInterfaceManager(private val capsuleProcessor: CapsuleProcessor
) {

    fun hideCapsule(): Boolean {
        CoroutineScope(Dispatchers.Main).launch {
            // The returned true only means the work was scheduled, not that it succeeded.
            capsuleProcessor.hideCapsule()
        }
        return true
    }

    fun isCapsuleShow(): Boolean {
        return capsuleProcessor.isCapsuleShowing()
    }

    fun showCapsule(capsuleInfo: CapsuleInfo): Boolean {
        CoroutineScope(Dispatchers.Main).launch {
            capsuleProcessor.showCapsule(capsuleInfo)
        }
        return true
    }

    fun updateCapsule(capsuleInfo: CapsuleInfo): Boolean {

        CoroutineScope(Dispatchers.Main).launch {
            capsuleProcessor.updateCapsule(capsuleInfo)
        }
        return true
    }
}
