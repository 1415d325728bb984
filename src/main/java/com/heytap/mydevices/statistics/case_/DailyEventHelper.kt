/*
 * Allows each event key to be reported at most once per 24-hour span. The last report time is kept
 * in an in-memory map and in SharedPreferences, so the limit still holds after a restart.
 * isLimited first loads a key's time from storage when the map lacks it, then checks that time
 * with TimeUtils.isWithin.
 */
package com.heytap.mydevices.statistics.case_

import android.content.Context
import app.core.SharedPreferenceManager
import app.core.TimeUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * 日常统计辅助类
 */
class DailyEventHelper(val context: Context) {
    /**
     * 存储映射
     */
    private val scanTimeLimiter = ConcurrentHashMap<String, Long>()

    /**
     * 是否在一天内有统计过
     */
    fun isLimited(
        // 统计项
        eventKey: String
    ) =
        if (!scanTimeLimiter.containsKey(eventKey)) {
            // 从sp中获取之前的上报时间，在没有数据的情况下返回的是0
            val preTime = SharedPreferenceManager.getLong(context, STATISTICS_DAILY_SP, eventKey, 0)
            // 将获取的时间放入前面声明的map中
            scanTimeLimiter.put(eventKey, preTime)
            // A key never reported reads back as 0 and is judged here like any other stored time.
            if (TimeUtils.isWithin(preTime, DAILY_TIME)) {
                true
            } else {
                // 上次上报时间与当前时间不在次日，更新上次上报时间
                val time = System.currentTimeMillis()
                // Returning false also stores now in both places, so a false answer counts as this
                // span's report and later calls return true.
                SharedPreferenceManager.putLong(context, STATISTICS_DAILY_SP, eventKey, time)
                scanTimeLimiter.put(eventKey, time)
                false
            }
        } else {
            // 判断是否在规定的时间之内
            val preTime = scanTimeLimiter.getOrDefault(eventKey, 0)
            if (TimeUtils.isWithin(preTime, DAILY_TIME)) {
                true
            } else {
                val time = System.currentTimeMillis()
                SharedPreferenceManager.putLong(context, STATISTICS_DAILY_SP, eventKey, time)
                scanTimeLimiter.put(eventKey, time)
                false
            }
        }

    /**
     * DAILY_TIME is 24*60*60*1000 = 86,400,000 ms.
     */
    companion object {
        /**
         * 存储映射的 SharedPreferences
         */
        const val STATISTICS_DAILY_SP = "statistics_daily_time"

        /**
         * 每天的时间
         */
        const val DAILY_TIME = 24 * 60 * 60 * 1000L
    }
}
