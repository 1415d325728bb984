package app.core

/** Marks a field of a long-connection message that its body carries. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class MessageField
