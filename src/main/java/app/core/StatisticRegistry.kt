package app.core

/**
 * The app's receiver of the HTTP stack's statistics, as the IP switcher found it on its HeyCenter
 * at set-up; null until then, or when the app gave none.
 */
object StatisticRegistry {
    @Volatile
    private var caller: StatisticCaller? = null

    fun register(caller: StatisticCaller?) {
        this.caller = caller
    }
}
