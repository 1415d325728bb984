/*
 * Adapts CompletableFuture for Kotlin callers: asResult blocks and wraps the outcome in Result,
 * while map derives a new future.
 */
@file:JvmName("CompletableFutureExt")

package com.oplus.pantaconnect.sdk.ext

import java.util.concurrent.CompletableFuture

fun <T : Any> CompletableFuture<T>.asResult(): Result<T> {
    return try {
        Result.success(get())
    } catch (e: Exception) {
        Result.failure(e)
    }
}

fun <T : Any, W : Any> CompletableFuture<T>.map(mapper: (T) -> W): CompletableFuture<W> {
    return CompletableFuture<W>().also { result ->
        thenAcceptAsync {
            result.complete(mapper(it))
        }.exceptionally {
            // A failing source or mapper ends here, so the returned future fails too.
            result.completeExceptionally(it)
            null
        }
    }
}
