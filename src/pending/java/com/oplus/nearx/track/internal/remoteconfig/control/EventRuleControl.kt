/*
 * Connects the event-rule remote configuration, chosen by key and debug flag, to a BaseControl and
 * passes its EventRuleEntity list to a caller. subscribe starts a query on the config code and
 * stores the handle it gets back. release performs the base cleanup and afterwards disposes that
 * stored handle.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import app.core.ContextHolder
import app.core.RemoteConfigSource
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

class EventRuleControl(key: Long, isDebug: Boolean) :
    BaseControl(RemoteConfigSource.eventRuleConfig(key, isDebug)) {
    private var subscription: Disposable? = null
    override fun getEntityClass(): Class<out EventRuleEntity> = EventRuleEntity::class.java
    override fun release() {
        super.release()
        // A throwing dispose is caught here, so it does not leave release; in that case the handle
        // keeps its old value.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * The subscriber receives lists observed on the IO scheduler, with an empty list as the
     * default; failures only produce a log line.
     */
    fun subscribe(subscriber: (List<EventRuleEntity>?) -> Unit) {
        subscription = getQueryProvider()
            .from(getConfig().getConfigCode())
            .defaultValue(emptyList())
            .observableList(EventRuleEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber) { error ->
                ContextHolder.getLogger().log(TAG, "subscribe error: ${error.message}")
            }
    }

    companion object {
        private const val TAG = "EventRuleControl"
    }
}
