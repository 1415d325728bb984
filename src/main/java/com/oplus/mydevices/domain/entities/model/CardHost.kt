/*
 * Maps integer host codes to card host kinds.
 */
package com.oplus.mydevices.domain.entities.model

enum class CardHost(val host:Int) {
    ASSISTANT(1),
    LAUNCHER(2),
    DEVICE_CENTER(3),
    CTRL_CENTER(4),
    LOCK_SCREEN(5),
    OTHER(-1);
    companion object{
        fun from(value:Int):CardHost{
            // A linear scan over the constants; an unknown code such as 0 falls back to OTHER.
            return values().firstOrNull { it.host == value } ?: OTHER
        }
    }
}
