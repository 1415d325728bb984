@file:JvmName("IntFlagsKt")

package app.core

/** Whether every bit of the flag [bit] is set in this value. */
fun Int.hasBit(bit: Int): Boolean = (this and bit) == bit
