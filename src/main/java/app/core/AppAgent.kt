package app.core

import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException

/**
 * The agent of an app process that registered its callback binder with the core: messages go to
 * it through [BinderProxy.onCall], and when that process dies the agent tells [onDisconnected]
 * its pid. [extra] is the bundle the app registered with.
 */
class AppAgent(
    pkg: String,
    private val pid: Int,
    private val binder: BinderProxy,
    private val onDisconnected: (Int) -> Unit,
    private val extra: Bundle?
) : BaseAgent(pkg, AGENT_TYPE_REMOTE) {

    private val deathRecipient = IBinder.DeathRecipient {
        Logger2.i(TAG, "agent died, pid:$pid")
        onDisconnected(pid)
    }

    init {
        try {
            binder.asBinder().linkToDeath(deathRecipient, 0)
        } catch (e: RemoteException) {
            Logger2.e(TAG, "linkToDeath failed, pid:$pid")
            onDisconnected(pid)
        }
    }

    override fun isSupported(): Boolean = true

    override fun isSupportAudioConnect(): Boolean = extra?.getBoolean(KEY_SUPPORT_AUDIO_CONNECT, false) ?: false

    override fun linkSwitch(extra: Bundle): Bundle? = sendMessage(MSG_LINK_SWITCH, extra)

    override fun clear() {
        try {
            binder.asBinder().unlinkToDeath(deathRecipient, 0)
        } catch (e: Exception) {
            Logger2.e(TAG, "unlinkToDeath failed, pid:$pid")
        }
    }

    override fun sendMessage(what: Int, bundle: Bundle?): Bundle? {
        return try {
            binder.onCall(what, bundle)
        } catch (e: RemoteException) {
            Logger2.e(TAG, "sendMessage $what failed, pid:$pid")
            null
        }
    }

    companion object {
        private const val TAG = "AppAgent"
        const val AGENT_TYPE_REMOTE = 1
        const val KEY_SUPPORT_AUDIO_CONNECT = "support_audio_connect"
        const val MSG_LINK_SWITCH = 131083
    }
}
