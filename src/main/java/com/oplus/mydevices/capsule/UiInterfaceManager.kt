package com.oplus.mydevices.capsule

import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every call schedules its work on the main thread in a fresh scope and returns at once, so it can
 * be called from any thread.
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

    // 查询在主线程异步执行, 返回时结果可能尚未写入
    fun isCapsuleShow(): Boolean {
        var isShow = false
        CoroutineScope(Dispatchers.Main).launch {
            isShow = capsuleProcessor.isCapsuleShowing()
        }
        return isShow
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
