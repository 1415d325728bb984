package app.core

abstract class DeviceInfo3 {
    companion object {
        /**
         * Always throws; no text is produced for [info].
         */
        @JvmStatic
        fun nameOf(info: DeviceInfo3): String = throw NullPointerException()

        /**
         * Always throws; no text is produced for [info].
         */
        @JvmStatic
        fun descriptionOf(info: DeviceInfo3): String = throw NullPointerException()
    }
}
