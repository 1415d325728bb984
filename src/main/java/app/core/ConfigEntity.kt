package app.core

/**
 * Marks a class built from cloud-config entries, its fields placed by [Index].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ConfigEntity
