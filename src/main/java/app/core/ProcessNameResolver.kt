/*
 * Finds the name of a process. It prefers the ActivityManager list of running app processes and
 * falls back to the kernel's /proc cmdline entry. Any failure becomes null.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object ProcessNameResolver {
    /**
     * The cmdline file holds NUL-separated arguments, so the first line read is the whole command
     * line, and the trim removes the trailing NULs. A missing file, for example for a pid that has
     * exited, yields null.
     */
    fun readCmdline(pid: Int): String? {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            val line = reader.readLine()
            // Strips control characters as well as spaces from both ends
            line?.trim { it <= ' ' }
        } catch (e: Exception) {
            null
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
            }
        }
    }

    fun currentProcessName(context: Context): String? {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = activityManager.runningAppProcesses
            if (runningProcesses != null) {
                val myPid = Process.myPid()
                for (processInfo in runningProcesses) {
                    if (processInfo.pid == myPid &&
                        !processInfo.processName.isNullOrEmpty()
                    ) {
                        return processInfo.processName
                    }
                }
            }
            // The cmdline fallback is accepted only if it contains the package name.
            readCmdline(Process.myPid())?.takeIf { it.contains(context.packageName) && it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }
}
