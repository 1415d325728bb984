/*
 * Abstract base combining a main-thread coroutine dispatcher with delay scheduling.
 */
package app.core

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
abstract class MainDispatcher : kotlinx.coroutines.MainCoroutineDispatcher(), kotlinx.coroutines.Delay
