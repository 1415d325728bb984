/*
 * Holds one mutable boolean, false unless set at construction.
 */
package app.core

internal class BooleanFlag(var enabled: Boolean = false)
