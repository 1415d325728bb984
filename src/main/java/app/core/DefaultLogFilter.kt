/*
 * Every log-level check returns the single enabled field and ignores its tag, format, throwable
 * and arguments, so one switch turns all levels on or off together.
 */
package app.core

/**
 * Default log filter; every level is allowed only when [enabled] is set.
 */
class DefaultLogFilter : LogFilter {
    /**
     * 是否需要输出log
     */
    var enabled = false

    override fun isVerbose(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isDebug(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isInfo(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isWarn(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    override fun isError(tag: String, format: String, e: Throwable?, vararg args: Any?): Boolean {
        return enabled
    }

    companion object {
        /**
         * Created eagerly with the companion, so every caller of getSharedInstance shares one
         * enabled switch, which starts false.
         */
        private val instance = DefaultLogFilter()

        fun getSharedInstance() = instance
    }
}
