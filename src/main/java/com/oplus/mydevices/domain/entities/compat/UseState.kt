package com.oplus.mydevices.domain.entities.compat

/**
 * Whether a device (a headset: worn or not) is in use. Passed between processes by name.
 */
enum class UseState {
    USED,
    UNUSED;

    companion object {
        /** The state of that name; null for a null or unknown name. */
        @JvmStatic
        fun getUseStateByName(name: String?): UseState? = values().firstOrNull { it.name == name }
    }
}
