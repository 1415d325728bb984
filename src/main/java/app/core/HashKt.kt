package app.core

/** The hash code of a value, or null for a missing one, for keys that must not hold the value. */
fun Any?.hash(): Int? = this?.hashCode()
