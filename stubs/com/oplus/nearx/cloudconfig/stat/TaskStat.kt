// Stand-in for the cloud-config SDK's statistics of one config download: the step code reached
// and the error, if any. Nothing is uploaded; steps go to the given log function.
package com.oplus.nearx.cloudconfig.stat

class TaskStat private constructor(
    val appVersion: Int,
    val productId: String,
    val configCode: String,
    val configType: Int,
    val version: Int,
    val packageName: String,
    val conditions: Map<String, String>,
    private val log: (String) -> Unit
) {
    @Volatile
    private var code = 0

    @Volatile
    private var error: Throwable? = null

    /** Records the step code reached; a negative code is a failure. */
    fun h(stepCode: Int) {
        code = stepCode
        log("config[$configCode] step $stepCode")
    }

    /** The step code last recorded. */
    fun c(): Int = code

    /** Records the error that ended the task. */
    fun e(t: Throwable) {
        error = t
        log("config[$configCode] failed: $t")
    }

    /** The error message, empty when there is none. */
    fun b(): String = error?.message.orEmpty()

    /** Whether the task has neither failed a step nor recorded an error. */
    fun d(): Boolean = code >= 0 && error == null

    companion object {
        @JvmStatic
        fun create(
            appVersion: Int,
            productId: String,
            configCode: String,
            configType: Int,
            version: Int,
            packageName: String,
            conditions: Map<String, String>,
            cloudConfigCtrl: Any,
            configLoader: Any,
            log: (String) -> Unit
        ): TaskStat = TaskStat(appVersion, productId, configCode, configType, version, packageName, conditions, log)
    }
}
