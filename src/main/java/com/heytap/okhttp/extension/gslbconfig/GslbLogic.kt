/*
 * Validates and merges gslb config entries and pushes them into the HTTP DNS core's gslb store.
 * updateDns first drops entries whose values are not numbers separated by ';' and ',', then joins
 * entries that share a url, then calls updateGslb once per url. setCloudConfigCtrl runs its body
 * at most once per instance, guarded by the volatile initialized flag.
 */
package com.heytap.okhttp.extension.gslbconfig

import app.core.GslbConfigService
import app.core.RetryCounter
import com.heytap.httpdns.HttpDnsCore
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.CopyOnWriteArrayList

class GslbLogic {
    @Volatile
    private var initialized = false

    fun filterValid(dataList: List<GslbEntity>): List<GslbEntity> {
        val list = mutableListOf<GslbEntity>()
        dataList.forEach { entity ->
            try {
                // Each ';' part must split on ',' into longs: "10,20;30" passes, while "10,x" or
                // an empty value throws and the entity is dropped.
                entity.gslbValue.split(";").forEach { info ->
                    info.split(",").forEach { time ->
                        time.toLong()
                    }
                }
                list.add(entity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    fun updateDns(
        list: List<GslbEntity>,
        heyCenter: HeyCenter,
    ) {
        // If no component is registered under RetryCounter, the cast yields null and no update is
        // made.
        mergeByUrl(filterValid(list)).forEach { (url, value) ->
            (heyCenter.getComponent(RetryCounter::class.java) as HttpDnsCore?)?.gslbStore()?.updateGslb(url, value)
        }
    }

    /**
     * 合并相同url，value用";”分隔
     */
    fun mergeByUrl(list: List<GslbEntity>): List<GslbEntity> {
        val resultList = CopyOnWriteArrayList<GslbEntity>()

        list.forEach { entity ->
            if (resultList.size == 0) {
                resultList.add(entity)
            } else {
                var merged = false
                resultList.forEach { entity2 ->
                    if (entity.url == entity2.url) {   //合并相同的url
                        // Appends to the first entity seen for that url, in place, so input
                        // objects change: a:"1" then a:"2" gives one entity a:"1;2".
                        entity2.gslbValue = entity2.gslbValue + ";" + entity.gslbValue
                        merged = true
                    }
                }
                if (!merged) {
                    resultList.add(entity)
                }
            }
        }

        return resultList
    }

    /**
     * 只执行一次
     */
    fun setCloudConfigCtrl(cloudCtrl: CloudConfigCtrl, heyCenter: HeyCenter) {
        // 双重校验锁
        if (!initialized) {
            synchronized(this) {
                // Checked again under the lock so only one thread gets past; the flag is set
                // before the body runs.
                if (initialized) return
                initialized = true
            }
            checkNotNull(cloudCtrl.create(GslbConfigService::class.java))
            throw NullPointerException()
        }
    }
}
