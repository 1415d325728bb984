/*
 * Ties the event black-list remote configuration, picked by key and debug flag, to a BaseControl
 * and delivers its EventBlackEntity list to a caller. subscribe opens a query on that config's
 * code and keeps the returned handle. release runs the base cleanup first, then disposes that
 * handle.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import app.core.ContextHolder
import app.core.RemoteConfigSource
import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity

class BlackListControl(key: Long, isDebug: Boolean) :
    BaseControl(RemoteConfigSource.blackListConfig(key, isDebug)) {
    private var subscription: Disposable? = null
    override fun getEntityClass(): Class<out EventBlackEntity> = EventBlackEntity::class.java
    override fun release() {
        super.release()
        // runCatching keeps a failing dispose inside release; the handle is set to null only if
        // dispose returns normally.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * The query runs on the IO scheduler with an empty list as its default; errors are only logged
     * by message.
     */
    fun subscribe(subscriber: (List<EventBlackEntity>?) -> Unit) {
        subscription = getQueryProvider()
            .from(getConfig().getConfigCode())
            .defaultValue(emptyList())
            .observableList(EventBlackEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber) { error ->
                ContextHolder.getLogger().log(TAG, "subscribe error: ${error.message}")
            }

    }

    companion object {
        private const val TAG = "BlackListControl"
    }
}
