/*
 * Handles host lifecycle notifications sent under "host_event". A call with a bundle is answered
 * at once with status 0, and the matching handler runs later in a new coroutine on the injected
 * dispatcher. Panel resume and pause are forwarded with the bundle to the lifecycle manager, while
 * card state is only logged.
 */
package com.oplus.mydevices.service.processor

import android.os.Bundle
import app.core.AppDispatchers
import app.core.HostLifecycleManager
import app.core.Logger2
import app.core.RemoteProcessor
import app.core.ResultFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UIHostEventProcessor constructor(private val hostLifecycleManager: HostLifecycleManager,private val defaultDispatchers: CoroutineDispatcher = AppDispatchers.default):
    RemoteProcessor {

    companion object {
        private const val ACTION_PANEL_STATE = "panel_state"
        private const val ACTION_CARD_STATE = "card_state"

        private const val PARAM_PANEL_RESUME = "panel_resume"
        private const val PARAM_PANEL_PAUSE = "panel_pause"
    }

    override fun getMethodName(): String = "host_event"

    override suspend fun syncProcess(action: String?, args: String?, bundle: Bundle?, id: Int): Any? {
        Logger2.logger.debug("UIHostEventProcessor","params:${action}")
        // A null bundle is rejected before anything is launched, so the handlers never receive
        // one.
        bundle ?: return ResultFactory.create(1, data = "failed")
        // The launched work is not awaited, so the returned status says nothing about whether the
        // handler succeeded. An unknown action launches a coroutine that does nothing.
        CoroutineScope(defaultDispatchers).launch {
            when (action) {
                // For panel_state, args carries the sub-event rather than the action. For example,
                // args "panel_pause" leads to onPanelPause(bundle).
                ACTION_PANEL_STATE -> handlePanelEvent(args, bundle)
                ACTION_CARD_STATE -> Logger2.logger.info("UIHostEventProcessor", "PARAMS_CARD_STATE: $args")
            }
        }

        return  ResultFactory.create(0, data = "success")
    }

    private fun handlePanelEvent(action: String?, bundle: Bundle) {
        val extraParam: Bundle? = bundle
        // Any other args value is ignored without logging.
        if (action == PARAM_PANEL_RESUME) {
            hostLifecycleManager.onPanelResume(extraParam)
        } else if (action == PARAM_PANEL_PAUSE) {
            hostLifecycleManager.onPanelPause(extraParam)
        }
    }
}
