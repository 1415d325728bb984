/*
 * Works out the name of the current process and builds a per-process preferences name from it.
 * `findProcessName` tries four sources in a fixed order and returns the first non-empty one: the
 * `Application` API, `ActivityThread` by reflection, the `ActivityManager` process list, and
 * `/proc/<pid>/cmdline`. `processName` is resolved once and cached. `processFlag` is recomputed
 * from it on every read. `prefName` caches its first result, so later changes to the flag never
 * reach it.
 */
package com.heytap.common.manager

import app.core.AppLogger
import app.core.Counters

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class ProcessProperties(val context: Context, val logger: app.core.AppLogger?, appIdSuffix: String) {

    private val prefBaseName: String = "pref_net_okhttp_v2"
    private val logTag: String = "properties"

    /**
     * For suffix "_a" and process "com.x:push:svc" this gives "pref_net_okhttp_v2_a_push_svc". A
     * process without a flag gets "pref_net_okhttp_v2_a". The getter of `processFlag` runs, and
     * logs, up to twice here.
     */
    val prefName: String by lazy {
        if (processFlag != null) {
            prefBaseName + appIdSuffix + "_" + processFlag
        } else {
            prefBaseName + appIdSuffix
        }
    }

    // Part of the process name after the first ':', with every ':' replaced by '_'
    val processFlag: String?
        get() {
            var flag: String? = null
            // A flag is made only when a ':' follows at least one character of the name. Otherwise
            // the result stays null.
            if (Counters.orZero(processName?.indexOf(":")) > 0) {
                // The regex replaces every ':', so "push:svc" becomes "push_svc".
                flag = processName!!.substring(Counters.orZero(processName?.indexOf(":")) + 1).replace(":".toRegex(), "_")
                logger?.log(logTag, "buildProperties processFlag ($flag)")
            }
            return flag
        }

    val processName: String? by lazy {
        findProcessName(context).apply {
            logger?.log(logTag, "buildProperties process($this)")
        }
    }

    /**
     * An empty name counts as a miss, just like null. The `/proc` result is returned unchecked, so
     * it may still be null.
     */
    fun findProcessName(context: Context?): String? {
        var processName = getProcessNameFromApplication()
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        processName = getProcessNameFromActivityThread()
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        processName = getProcessNameFromActivityManager(context)
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        return getProcessNameFromProc(context)
    }

    fun getProcessNameFromActivityManager(context: Context?): String? {
        try {
            // A null context makes this cast throw, and the catch below turns that into a null
            // result.
            val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfoList = activityManager.runningAppProcesses
            if (processInfoList != null) {
                for (processInfo in processInfoList) {
                    // Only the entry whose pid equals this process's pid is taken.
                    if (processInfo.pid == Process.myPid()) {
                        return processInfo.processName
                    }
                }
            }
        } catch (ignored: Throwable) {
        }
        return null
    }

    fun getProcessNameFromActivityThread(): String? {
        var processName: String? = null
        try {
            // The class is loaded without being initialized. Its static `currentProcessName` is
            // called with a null receiver. Any result that is not a String leaves null.
            val activityThread = Class.forName("android.app.ActivityThread",
                    false, Application::class.java.classLoader)
            val method = activityThread.getDeclaredMethod("currentProcessName")
            method.setAccessible(true)
            val result = method.invoke(null)
            if (result is String) {
                processName = result
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return processName
    }

    fun getProcessNameFromApplication(): String? {
        return Application.getProcessName()
    }

    fun getProcessNameFromProc(context: Context?): String? {
        val pid = Process.myPid()
        var reader: BufferedReader? = null
        var processName: String? = null
        try {
            // `cmdline` holds the arguments separated by NUL characters, and `readLine` stops only
            // at a line break.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // Trimming every character up to and including the space strips the leading and
                // trailing NULs and whitespace that `cmdline` leaves around the name.
                processName = processName?.trim { it <= ' ' }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }

        return processName
    }
}
