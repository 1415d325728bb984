package app.core

/**
 * The card placeholders that the value parser leaves in the text: the event values that
 * CardEventDispatcher puts in when the card's event fires.
 */
class IgnoredVariables private constructor() {

    private val ignoredKeys = setOf("\${const.eventValue}", "\${const.eventValueRM}")

    fun getIgnoredKeys(): Set<String> = ignoredKeys

    companion object {
        val instance: IgnoredVariables by lazy { IgnoredVariables() }
    }
}
