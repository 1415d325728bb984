package app.core

import android.os.Bundle

/**
 * This app's own process in the agent list. It has no binder: what is sent to it is not
 * delivered, and it takes no part in audio switching.
 */
class LocalAppAgent(pkg: String, private val pid: Int) : BaseAgent(pkg, AGENT_TYPE_LOCAL) {

    override fun isSupportAudioConnect(): Boolean = false

    override fun linkSwitch(extra: Bundle): Bundle? = null

    override fun sendMessage(what: Int, bundle: Bundle?): Bundle? {
        Logger2.d(TAG, "local agent $pid, message $what not sent")
        return null
    }

    companion object {
        private const val TAG = "LocalAppAgent"
        const val AGENT_TYPE_LOCAL = 0
    }
}
