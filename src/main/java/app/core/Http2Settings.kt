package app.core

class Http2Settings {
    /**
     * Returns the bitmask indicating which settings are present.
     *
     * @return the bitmask indicating which settings are present.
     */
    var setMask: Int = 0
        private set
    /**
     * Slots are indexed by setting id from 0 to COUNT-1. A slot only counts when its bit in
     * setMask is set, because set never clears bits.
     */
    val values: IntArray = IntArray(Companion.COUNT)

    /**
     * Returns the value of the setting.
     *
     * @param id The setting ID.
     * @return The stored setting value; 0 if it was never set.
     */
    fun getValue(id: Int): Int {
        // This reads the slot without checking setMask, so an unset id returns 0. An id outside
        // 0..9 throws ArrayIndexOutOfBoundsException.
        return values[id]
    }

    /**
     * Returns the header table size setting, or -1 if it is not set.
     */
    fun getHeaderTableSize(): Int {
        // -1 separates "absent" from a stored 0.
        return (if ((setMask and (1 shl Companion.SETTINGS_HEADER_TABLE_SIZE)) != 0
        ) values[Companion.SETTINGS_HEADER_TABLE_SIZE] else -1)
    }

    /**
     * Returns the initial window size setting, or 65535 if it is not set.
     */
    fun getInitialWindowSize(): Int {
        val bit: Int = 1 shl Companion.SETTINGS_INITIAL_WINDOW_SIZE
        return if ((setMask and bit) != 0) values[Companion.SETTINGS_INITIAL_WINDOW_SIZE] else 65535
    }

    /**
     * Returns the max concurrent streams setting, or [Int.MAX_VALUE] if it is not set.
     */
    fun getMaxConcurrentStreams(): Int {
        return if ((setMask and (1 shl Companion.SETTINGS_MAX_CONCURRENT_STREAMS)) != 0
        ) values[Companion.SETTINGS_MAX_CONCURRENT_STREAMS] else Int.Companion.MAX_VALUE
    }

    /**
     * The max frame size setting.
     *
     * @param defaultValue the default return value.
     * @return the max frame size setting, or [defaultValue] if it is not set.
     */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return (if ((setMask and (1 shl Companion.SETTINGS_MAX_FRAME_SIZE)) != 0
        ) values[Companion.SETTINGS_MAX_FRAME_SIZE] else defaultValue)
    }

    /**
     * Returns true if the setting with `id` is present.
     *
     * @param id setting id.
     * @return true if the setting with `id` is present.
     */
    fun isSet(id: Int): Boolean {
        return (setMask and (1 shl id)) != 0
    }

    /**
     * Returns the number of settings that are present.
     *
     * @return the number of settings that are present.
     */
    fun size(): Int {
        // Example: set(1, x) and set(4, y) give a mask of 0b10010, so size is 2. Setting the same
        // id again leaves size unchanged.
        return setMask.countOneBits()
    }

    /**
     * Sets the value for the setting with `id`. Any previous value for the
     * setting is overwritten.
     *
     * @param id    setting ID.
     * @param value setting value.
     * @return this settings instance.
     */
    operator fun set(id: Int, value: Int): Http2Settings {
        // Dropping out-of-range ids before shifting keeps every mask bit below COUNT.
        if (id < 0 || id >= values.size) {
            return this // Discard unknown settings.
        }
        setMask = setMask or (1 shl id)
        values[id] = value
        return this
    }

    /**
     * Copies every setting present in [other] into this instance.
     */
    fun merge(other: Http2Settings) {
        // Only ids present in other overwrite values here. Settings set only in this instance are
        // kept, and no bit is ever cleared.
        for (i in 0 until Companion.COUNT) {
            if (!other.isSet(i)) continue
            this.set(i, other.getValue(i))
        }
    }

    companion object {
        const val SETTINGS_HEADER_TABLE_SIZE: Int = 1

        const val SETTINGS_MAX_CONCURRENT_STREAMS: Int = 4

        const val SETTINGS_INITIAL_WINDOW_SIZE: Int = 7

        const val SETTINGS_MAX_FRAME_SIZE: Int = 5

        const val COUNT: Int = 10
    }
}
