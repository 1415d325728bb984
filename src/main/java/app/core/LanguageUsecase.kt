package app.core

/**
 * The language texts of the cards: looks words up in the language pack held by [repository],
 * fetches the pack again on a network or locale change, and tells listeners when it changed.
 */
class LanguageUsecase(private val repository: LanguageRepositoryApi) {

    /** The text for [wordKey] in the current language, or null when the pack has none. */
    fun translate(wordKey: String): String? = repository.getWord(wordKey)

    fun syncLanguage() {
        repository.loadLangResFromRemote()
    }

    fun onLocaleChanged() {
        repository.onConfigChanged()
    }

    fun fetchLanFilePath(
        region: String,
        language: String,
        onSuccess: (String) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        repository.forceLoadLangResFromRemote(region, language, onSuccess, onError)
    }

    fun addListener(listener: LanguageRepositoryApi.Callback) {
        repository.addLangResListener(listener)
    }

    fun removeListener(listener: LanguageRepositoryApi.Callback) {
        repository.removeLangResListener(listener)
    }
}
