/*
 * Holds the devices strings in a MutableList behind a var property, so both the list and the
 * reference can change.
 */
package com.oplus.mydevices.domain.entities.requestbean

data class UnbindDeviceIdsBean (
    var devices:MutableList<String>
)
