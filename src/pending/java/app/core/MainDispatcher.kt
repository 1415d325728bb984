package app.core

/**
 * Abstract, so instances exist only through concrete subclasses.
 */
abstract class MainDispatcher : MainDispatcherBase(), kotlinx.coroutines.h
