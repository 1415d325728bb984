package app.core

/** Reads, from the card process settings, whether the user has accepted the user statement. */
object CardStateChecker {
    private const val SP_NAME = "my_device"
    private const val KEY_USER_NOTICE = "my_device_is_show_user_notice"

    /** True once the user statement was shown and accepted. */
    @JvmStatic
    fun isStateSuppressed(store: CardSettingsStore): Boolean = store.getBoolean(SP_NAME, KEY_USER_NOTICE, false)
}
