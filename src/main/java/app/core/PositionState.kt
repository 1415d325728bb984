/*
 * A mutable pair of a position index and an enabled flag, which starts false unless given.
 */
package app.core

class PositionState(
    var index: Int,
    var enabled: Boolean = false
)
