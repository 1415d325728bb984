/*
 * Keeps UI activity bits in uiFlags and ends the ":cards" process after a delay once every bit is
 * cleared and the feedback process is not running. setProcessFlag updates the bits and picks the
 * delay from the bit being cleared. It then either schedules a kill job or cancels the pending
 * one. endKillProcess checks uiFlags again after the delay, so a flag set during the wait keeps
 * the process alive.
 */
package com.oplus.mydevices.process

import android.app.Application
import android.content.Context
import android.os.Process
import app.core.AppUtils
import app.core.KeepAliveController
import app.core.Logger2
import app.core.ProcessManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * description: 统一管理进程状态，移除进程标记，并杀死进程
 */
class UIProcessManager(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher
) : ProcessManager {
    private var killJob: Job? = null
    private var killDelayMs = 15_000L

    @Volatile
    private var uiFlags = 0

    private fun beginKillProcess() {
        Logger2.i(TAG, "begin kill process cards")
        // Cancelling the previous job keeps only one countdown active, so each new request
        // restarts the delay.
        killJob?.cancel()
        killJob = CoroutineScope(dispatcher).launch {
            Logger2.d(TAG, "kill cards process")
            // 延迟结束进程
            val task = async { delay(killDelayMs) }
            task.await()
            endKillProcess()
        }
    }

    private fun endKillProcess() {
        Logger2.i(TAG, "end kill cards process flag: $uiFlags")
        // The kill happens only in the cards process, and only if no flag was set while waiting.
        if (Application.getProcessName() == "com.heytap.mydevices:cards") {
            // 没有活跃组件或投卡任务，需要杀死的进程
            if (uiFlags == 0) {
                Process.killProcess(Process.myPid())
            }
        } else {
            Logger2.i(TAG, "current process is not :cards")
        }
    }

    private fun setDelayTimeByFlag(flag: Int) {
        Logger2.d(TAG, "setDelayTimeByFlag.")
        // Clearing bit 2 gives 15 s and clearing bit 4 gives 60 s. For flag 6, bit 2 is tested
        // first, so the delay is 15 s. Any other flag keeps the previous value.
        if (flag and 2 == 2) {
            killDelayMs = 15000L
            // 延迟进程杀死
        } else if (flag and 4 == 4) {
            killDelayMs = 60_000L
            // 延迟进程杀死
        }
    }

    override fun create() {
        Logger2.d(TAG, "create.")
    }

    override fun release() {
        Logger2.d(TAG, "release.")
    }

    override fun setProcessFlag(flag: Int, enabled: Boolean) {
        // Enabling ORs the bits in and disabling masks them out; for example, uiFlags 6 with flag
        // 4 cleared becomes 2.
        uiFlags = if (enabled) {
            uiFlags or flag
        } else {
            setDelayTimeByFlag(flag)
            uiFlags and flag.inv()
        }
        // Bit 4 also mirrors its state into KeepAliveController for both enable and disable.
        if (flag and 4 == 4) {
            KeepAliveController.instance.setRemoteCardActive(enabled)
        }
        Logger2.i(TAG, "set process flag:$flag to $enabled, uiFlag=$uiFlags")
        CoroutineScope(dispatcher).launch {
            // The lazy delegate together with && means the process lookup runs only when uiFlags
            // is 0.
            val isFeedbackProcessRunning by lazy {
                AppUtils.isProcessRunning(context, "com.heytap.mydevices:feedback")
            }
            // uiFlags is read again inside the coroutine, so it may already include later changes.
            if (uiFlags == 0 && !isFeedbackProcessRunning) {
                beginKillProcess()
            } else {
                killJob?.cancel()
            }
        }
    }

    companion object {
        private const val TAG = "UIProcessManager"
    }
}
