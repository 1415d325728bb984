/*
 * Routes log calls through a tree-based facade onto Android's Log. Callers use the companion,
 * which is itself a Forest, or the shared `forest` instance directly. A Forest call first sets an
 * optional one-shot tag, then either logs through its own Tree path when nothing is planted or
 * fans the call out to every planted Tree. Each Tree funnels the call into prepareAndLog, which
 * pops the thread-local tag, checks isLoggable, masks the message with AddressMasker, appends the
 * throwable's message and the thread name, and hands the result to its own log. The planted set
 * lives in the companion as a lock-guarded list plus an array snapshot that readers walk without a
 * lock.
 */
package app.core

import android.util.Log
import java.util.regex.Pattern

abstract class Logger2 {

    /**
     * Because the companion is a Forest, Logger2.x(...) calls work directly on it. The six
     * overrides below forward to `forest`, which is a separate Forest instance. Every other
     * inherited method runs on the companion itself, using the companion's own explicitTag.
     */
    companion object : Forest() {
        @JvmField
        val forest: Forest = Forest()
        @JvmField
        val logger: Forest = forest
        /**
         * Master list of planted trees. It is only changed inside synchronized(trees) in plant,
         * and it is the source each new planted snapshot is copied from.
         */
        private val trees = ArrayList<Tree>()
        //@Volatile特性表示此属性变量是多线程共享的，在内存中只有一份，以确保多线程访问的一致性。
        @Volatile
        private var planted: Array<Tree> = emptyArray()
        override fun debug(TAG: String, msg: String?) {
            // Forwards to the shared forest, so the tag is set on forest's thread-local (or on its
            // planted trees) rather than on the companion's.
            forest.dWithTag(TAG, msg);
        }

                override fun mE(TAG: String, msg: String?, t: Throwable?) {
            forest.mE(TAG, msg, t)
        }

                /**
                 * Untagged. Whatever tag is pending on forest for the calling thread, if any, is
                 * consumed by this message.
                 */
                override fun e( msg: String?, t: Throwable?) {
            forest.e( msg, t)
        }

                override fun i(TAG: String, msg: String?) {
            forest.iWithTag(TAG, msg);
        }

                override fun mW(TAG: String, msg: String?, t: Throwable?) {
            forest.mW(TAG, msg, t);
        }

                override fun w( msg: String?, t: Throwable?) {
            forest.w( msg, t);
        }
    }

    /**
     * Base of every logger. The five level methods all end in prepareAndLog. A subclass must
     * supply log and may override popTag, isLoggable and tagPrefix to change how the tag is chosen
     * and which messages pass.
     */
    abstract class Tree() {

        @JvmField
        val explicitTag = ThreadLocal<String?>()
        /**
         * Prepended to every tag in prepareAndLog. The default empty string leaves the tag
         * unchanged.
         */
        open val tagPrefix: String?
            get() = ""

        open fun v(message: String?) {
            prepareAndLog(Log.VERBOSE, null, message)
        }

        open fun d( message: String?) {
            prepareAndLog(Log.DEBUG, null, message)
        }

        open fun i( message: String?) {
            prepareAndLog(Log.INFO, null, message)
        }

        open fun w( message: String?, t: Throwable? = null) {
            prepareAndLog(Log.WARN, t, message)
        }

        open fun e( message: String?, t: Throwable? = null) {
            prepareAndLog(Log.ERROR, t, message)
        }

                /**
                 * Returns the pending tag and removes it, so it labels exactly one message.
                 * Returns null when no tag is pending on this thread.
                 */
                open fun popTag(): String? {
            val tag = explicitTag.get()
            if (tag != null) {
                explicitTag.remove()
            }
            return tag
        }

        /**
         * The default lets every tag and priority through. When an override returns false,
         * prepareAndLog returns before any masking or string building.
         */
        open fun isLoggable(tag: String?, priority: Int): Boolean {
            return true
        }

                /**
                 * Sink each subclass implements. It receives the prefixed tag, the fully prepared
                 * text and the original throwable.
                 */
                abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)

        // Masks the message, appends the throwable's message and prefixes the thread name.
        fun prepareAndLog(priority: Int, t: Throwable?, message: String?) {
            // popTag runs first, even when the message is then dropped. This keeps a pending tag
            // from leaking into the next call on this thread.
            val tag = popTag()
            if (!isLoggable(tag, priority)) {
                return
            }

            val logMsg = AddressMasker.mask(message)

            // With a throwable, t.message is appended to the masked text with no separator in
            // between. Without one, the masked text is used as is.
            val fullMessage = if (t != null) logMsg + t.message else logMsg

            // Example: tag "Net" on thread "main", with a message that masking leaves as "ok",
            // logs tag "Net" (with the default empty prefix) and text "(main)ok". A null tag
            // becomes tagPrefix alone.
            log(priority, tagPrefix + (tag ?: ""), "(" + Thread.currentThread().name + ")" + fullMessage, t)
        }
    }


    /** A [Tree] that delegates to Android's [Log].  */
    open class Forest(): Tree() {

        /**
         * Each level override follows the same rule. With nothing planted, the Forest logs itself
         * through Tree's prepareAndLog and its own log. Otherwise it calls the same level on every
         * planted tree in plant order and does not log itself.
         */
        override fun v( message: String?) {
            if (planted.isEmpty()) {
                super.v( message)
                return
            }
            for (tree in planted) {
                tree.v(message)
            }
        }

        override fun d( message: String?) {
            if (planted.isEmpty()) {
                super.d( message)
                return
            }
            for (tree in planted) {
                tree.d(message)
            }
        }

        override fun i( message: String?) {
            if (planted.isEmpty()) {
                super.i( message)
                return
            }
            for (tree in planted) {
                tree.i(message)
            }
        }

        override fun w( message: String?, t: Throwable?) {
            if (planted.isEmpty()) {
                super.w( message, t)
                return
            }
            for (tree in planted) {
                tree.w( message, t)
            }
        }

        override fun e( message: String?, t: Throwable?) {
            if (planted.isEmpty()) {
                super.e( message, t)
                return
            }
            for (tree in planted) {
                tree.e( message, t)
            }
        }

        /**
         * Maps the five levels onto the matching Log call. Any other priority, such as Log.ASSERT,
         * matches no branch and is silently dropped.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            when (priority) {
                Log.VERBOSE -> Log.v(tag, message, t)
                Log.DEBUG -> Log.d(tag, message, t)
                Log.INFO -> Log.i(tag, message, t)
                Log.WARN -> Log.w(tag, message, t)
                Log.ERROR -> Log.e(tag, message, t)
            }
        }

        // Explicit tag forest delegates.

        fun dWithTag(tag: String, message: String?) {
            tag(tag).d(message)
        }

        fun dWithTraceId(tag: String, traceId: String, message: String?) {
            // Example: traceId "42" with message "ready" gives "(traceId:42)ready". A null message
            // is rendered by the template as "(traceId:42)null".
            val tracedMessage = "(traceId:$traceId)$message"
            tag(tag).d(tracedMessage)
        }

        fun eWithTraceId(tag: String, traceId: String, message: String?, t: Throwable? = null) {
            val tracedMessage = "(traceId:$traceId)$message"
            tag(tag).e(tracedMessage, t)
        }

        open fun mW(tag: String, message: String?, t: Throwable? = null) {
            tag(tag).w(message, t)
        }

        open fun mE(tag: String, message: String?, t: Throwable? = null) {
            tag(tag).e(message, t)
        }

        /**
         * Passes an empty message, so the logged text is essentially the throwable's message. It
         * takes the same planted-or-not branch as the level overrides.
         */
        fun e( t: Throwable?) {
            if (planted.isEmpty()) {
                super.e( "", t)
                return
            }
            for (tree in planted) {
                tree.e("", t)
            }
        }

        fun iWithTag(
            tag: String,
            message: String?
        ) = tag(tag).i(message)

        fun vWithTag(tag: String, message: String?) {
            tag(tag).v(message)
        }

        // Tag-first calls under the names the callers use, by level.

        open fun debug(tag: String, message: String?) = tag(tag).d(message)
        fun debug(message: String?) = d(message)
        fun debugWithTag(tag: String, message: String?) = tag(tag).d(message)
        fun debugTagged(tag: String, message: String?) = tag(tag).d(message)
        fun d(tag: String, message: String?) = tag(tag).d(message)
        /**
         * Three-String overload. The middle argument is a trace id that goes into the
         * "(traceId:...)" prefix, not part of the message.
         */
        fun d(tag: String, traceId: String, msg: String?) = dWithTraceId(tag, traceId, msg)
        fun trace(tag: String, message: String?) = tag(tag).d(message)
        fun debugWithTraceId(tag: String, traceId: String, message: String?) = dWithTraceId(tag, traceId, message)

        fun verbose(tag: String, message: String?) = tag(tag).v(message)
        fun verboseWithTag(tag: String, message: String?) = tag(tag).v(message)

        open fun i(tag: String, message: String?) = tag(tag).i(message)
        fun info(tag: String, message: String?) = tag(tag).i(message)
        fun infoWithTag(tag: String, message: String?) = tag(tag).i(message)
        fun infoTagged(tag: String, message: String?) = tag(tag).i(message)
        fun logInfo(tag: String, message: String?) = tag(tag).i(message)
        fun logInfoWithTag(tag: String, message: String?) = tag(tag).i(message)
        fun notice(tag: String, message: String?) = tag(tag).i(message)
        fun logTagged(tag: String, message: String?) = tag(tag).i(message)
        fun logWithTag(tag: String, message: String?) = tag(tag).i(message)

        @JvmOverloads
        fun log(tag: String, message: String?, t: Throwable? = null) {
            // The level depends on the throwable. No throwable logs at INFO, and any throwable
            // logs at ERROR together with that throwable.
            if (t == null) tag(tag).i(message) else tag(tag).e(message, t)
        }

        fun w(tag: String, message: String?) = tag(tag).w(message)
        @JvmOverloads
        fun warn(tag: String, message: String?, t: Throwable? = null) = tag(tag).w(message, t)
        @JvmOverloads
        fun warnWithTag(tag: String, message: String?, t: Throwable? = null) = tag(tag).w(message, t)
        @JvmOverloads
        fun warnTagged(tag: String, message: String?, t: Throwable? = null) = tag(tag).w(message, t)
        fun warnWithThrowable(tag: String, message: String?, t: Throwable?) = tag(tag).w(message, t)
        @JvmOverloads
        fun logWarn(tag: String, message: String?, t: Throwable? = null) = tag(tag).w(message, t)
        fun logWarning(tag: String, message: String?) = tag(tag).w(message)
        fun warnWithDefaults(tag: String, message: String?) = tag(tag).w(message)
        fun logForestWarnWithTag(tag: String, message: String?) = tag(tag).w(message)

        fun e(tag: String, message: String?) = tag(tag).e(message)
        fun e(tag: String, traceId: String, message: String?) = eWithTraceId(tag, traceId, message)
        @JvmOverloads
        fun error(tag: String, message: String?, t: Throwable? = null) = tag(tag).e(message, t)
        /**
         * Resolves to e(Throwable?), not a tagged call, so any tag pending on this thread is used.
         */
        fun error(t: Throwable?) = e(t)
        @JvmOverloads
        fun errorWithTag(tag: String, message: String?, t: Throwable? = null) = tag(tag).e(message, t)
        @JvmOverloads
        fun errorTagged(tag: String, message: String?, t: Throwable? = null) = tag(tag).e(message, t)
        fun errorTagged(tag: String, traceId: String, message: String?) = eWithTraceId(tag, traceId, message)
        fun errorWithThrowable(tag: String, message: String?, t: Throwable?) = tag(tag).e(message, t)
        fun errorI(tag: String, message: String?, t: Throwable?) = tag(tag).e(message, t)
        fun exception(tag: String, message: String?, t: Throwable?) = tag(tag).e(message, t)
        fun exceptionWithTag(tag: String, message: String?, t: Throwable?) = tag(tag).e(message, t)
        fun errorMessageWithTag(tag: String, message: String?) = tag(tag).e(message)
        fun criticalTagged(tag: String, message: String?) = tag(tag).e(message)
        @JvmOverloads
        fun logError(tag: String, message: String?, t: Throwable? = null) = tag(tag).e(message, t)
        fun logWithDefaults(tag: String, message: String?) = tag(tag).e(message)
        fun logForestErrorWithTag(tag: String, message: String?) = tag(tag).e(message)
        /**
         * traceId.toString() turns a null trace id into the text "null", so the message reads
         * "(traceId:null)..." instead of failing.
         */
        @JvmOverloads
        fun errorWithTraceId(tag: String, traceId: String?, message: String?, t: Throwable? = null) =
            eWithTraceId(tag, traceId.toString(), message, t)

        /**
         * These throwable-only names all call e(Throwable?) and behave identically.
         */
        fun errorThrowable(throwable: Throwable?) = e(throwable)
        fun logException(t: Throwable?) = e(t)
        fun logThrowable(t: Throwable?) = e(t)
        fun throwable(t: Throwable?) = e(t)
        fun report(t: Throwable?) = e(t)
        fun logForestErrorThrowable(t: Throwable?) = e(t)

        /**
         * With nothing planted, the tag goes on this Forest's own thread-local. Otherwise it goes
         * on each planted tree, whose next prepareAndLog pops it. Either way the method returns
         * this, so the following level call on the Forest takes the same planted-or-not branch and
         * consumes the tag.
         */
        fun tag(tag: String): Tree {
            if (planted.isEmpty()) {
                explicitTag.set(tag)
                return this
            }
            for (tree in planted) {
                tree.explicitTag.set(tag)
            }
            return this
        }

        /**
         * require throws IllegalArgumentException when asked to plant the forest into itself.
         * Adding the tree and rebuilding the snapshot under one lock keeps two concurrent plants
         * from losing each other's tree. Planting the same tree twice puts it in the array twice,
         * so it then receives every call twice.
         */
        fun plant(tree: Tree) {
            require(tree !== this) { "Cannot plant Tree into itself." }

            synchronized(trees) {
                trees.add(tree)
                planted = trees.toTypedArray()
            }
        }
    }


    /** A [Tree] that adds the stack trace as caller info to the log tag.  */
    abstract class CallerTagTree(private val prefixTag: String) : Tree() {

        /**
         * An explicit tag wins and only gets the prefix. Otherwise the tag comes from the calling
         * class found on the current stack. Example: prefix "App-" called from
         * com.x.LoginActivity$1 gives "App-LoginActivity".
         */
        override fun popTag(): String? {
            val embeddedTag = super.popTag()
            if (embeddedTag != null) {
                return prefixTag + embeddedTag
            }

            // Takes the first frame whose class is not one of the ignored logger classes. first
            // throws NoSuchElementException if no frame qualifies.
            val ste = Throwable().stackTrace.first { it.className !in ignoredClassNames }

            return prefixTag + createStackElementTag(ste)
        }

        /** Extract the tag which should be used for the message from the `element`. By default
         * this will use the class name without any anonymous class suffixes (e.g., `Foo$1`
         * becomes `Foo`).
         *
         *
         * Note: This will not be called if a [manual tag][.tag] was specified.
         */
        open fun createStackElementTag(element: StackTraceElement): String {
            var tag = element.className.substringAfterLast('.')
            // The pattern strips one or more trailing $digits groups, so Foo$1$2 becomes Foo.
            // Foo$Inner keeps its name because Inner is not digits.
            val m = ANONYMOUS_CLASS.matcher(tag)
            if (m.find()) {
                tag = m.replaceAll("")
            }
            return tag
        }

        /** Break up `message` into maximum-length chunks (if needed) and send to either
         * [Log.println()][Log.println] or [Log.wtf()][Log.wtf] for logging.
         *
         *
         * {@inheritDoc}
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            var currentMessage = message
            // Messages shorter than MAX_LOG_LENGTH go out in a single call. A message of exactly
            // 4000 chars takes the splitting path but still yields one part.
            if (currentMessage.length < MAX_LOG_LENGTH) {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, currentMessage)
                } else {
                    Log.println(priority, tag, currentMessage)
                }
                return
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            var i = 0
            val length = currentMessage.length
            while (i < length) {
                // Each outer pass handles one line. newline is the index of the next '\n' at or
                // after i, or the message length when none remains.
                var newline = currentMessage.indexOf('\n', i)
                newline = if (newline != -1) newline else length
                // The inner loop cuts the current line into pieces of at most MAX_LOG_LENGTH. For
                // example, a 9000-char line with no newline goes out as parts of 4000, 4000 and
                // 1000 chars.
                do {
                    val end = Math.min(newline, i + MAX_LOG_LENGTH)
                    val part = currentMessage.substring(i, end)
                    if (priority == Log.ASSERT) {
                        Log.wtf(tag, part)
                    } else {
                        Log.println(priority, tag, part)
                    }
                    i = end
                } while (i < newline)
                // Steps over the '\n' itself, so no part starts with it. At the end of the message
                // this just pushes i past length and ends the loop.
                i++
            }
        }

        companion object {
            /** Never log more than this number of chars at a time.  */
            private const val MAX_LOG_LENGTH = 4000
            private val ANONYMOUS_CLASS: Pattern = Pattern.compile("(\\$\\d+)+$")

            // Logger classes skipped when looking up the calling class on the stack.
            private val ignoredClassNames = listOf(
                Forest::class.java.name,
                Tree::class.java.name,
                CallerTagTree::class.java.name
            )
        }
    }

}
