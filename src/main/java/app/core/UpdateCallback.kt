package app.core

/**
 * The outcome of a self-update request (SauUpdateManager): the package was downloaded, or the
 * check or the download failed.
 */
interface UpdateCallback {
    fun onUpdateFinish()

    fun onUpdateFailed()
}
