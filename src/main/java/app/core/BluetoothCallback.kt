package app.core

/** Marks a method that the Bluetooth stack calls back, off the main thread. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class BluetoothCallback
