/*
 * Computes, once when the object is first used, the result of StackTraceCapture().capture() and
 * two class names. If reading a canonical name throws, a fixed string is used instead. identity
 * returns its argument unchanged.
 */
package app.core

import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object CoroutineDebugNames {
    @JvmField
    val probeElement = StackTraceCapture().capture()

    @JvmField
    val baseContinuationName = try {
        BaseContinuationImpl::class.java.canonicalName
    } catch (e: Throwable) {
        "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
    }

    @JvmField
    val recoveryName = try {
        CoroutineDebugNames::class.java.canonicalName
    } catch (e: Throwable) {
        "kotlinx.coroutines.internal.StackTraceRecoveryKt"
    }

    @JvmStatic
    fun <E : Throwable> identity(exception: E): E = exception
}
