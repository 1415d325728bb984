/*
 * Classifies the playback described by one AudioPlaybackConfiguration as media, chat-app music or
 * chat-app voice, using its usage and volume-control stream. For the chat-app cases, the playing
 * app's uid must map to one of a fixed pair of package names. The client uid and active state are
 * fetched by reflection, and a result of the wrong type counts as missing or inactive.
 */
package app.core

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import com.heytap.mydevices.common.BaseApplication

class AudioPlaybackInfo(private val playbackConfiguration: AudioPlaybackConfiguration) {

    fun getClientUid(): Int? {
        val uid = ReflectUtils.invokeMethod(playbackConfiguration, "getClientUid")
        return uid as? Int
    }

    fun isActive(): Boolean {
        return ReflectUtils.invokeMethod(playbackConfiguration, "isActive") as? Boolean == true
    }

    val isMediaStreamUsage: Boolean
        get() {
            val audioAttributes = playbackConfiguration.audioAttributes
            val usage = audioAttributes.usage
            // The stream check must also hold, so a media-usage configuration routed to another
            // volume stream is not counted.
            return (usage == AudioAttributes.USAGE_UNKNOWN || usage == AudioAttributes.USAGE_MEDIA || usage == 14) && audioAttributes.volumeControlStream == AudioManager.STREAM_MUSIC
        }

    fun isUidInPackages(uid: Int, packageNames: Array<String>): Boolean {
        // A uid with no packages gives false; otherwise a single shared package name is enough.
        val packages: Array<String> = BaseApplication.context.packageManager.getPackagesForUid(uid)
            ?: return false
        return packageNames.any { packages.contains(it) }
    }

    val isGameMusicStream: Boolean
        get() {
            val audioAttributes = playbackConfiguration.audioAttributes
            val streamType = audioAttributes.volumeControlStream
            return (audioAttributes.usage == AudioAttributes.USAGE_NOTIFICATION_RINGTONE) && streamType == AudioManager.STREAM_MUSIC && isChatAppPlayback()
        }


    val isGameVoiceStream: Boolean
        get() {
            val audioAttributes = playbackConfiguration.audioAttributes
            val streamType = audioAttributes.volumeControlStream
            return (audioAttributes.usage == AudioAttributes.USAGE_NOTIFICATION_RINGTONE) && (streamType == AudioManager.STREAM_VOICE_CALL || streamType == AudioManager.STREAM_RING) && isChatAppPlayback()
        }

    companion object {
        private val chatAppPackages: Array<String> = arrayOf("com.tencent.mm", "com.tencent.mobileqq")
    }

    fun isChatAppPlayback(): Boolean {
        // A missing uid, including a reflection result that is not an Int, means the playback is
        // not treated as a chat app.
        val uid: Int = getClientUid() ?: return false
        return isUidInPackages(uid, chatAppPackages)
    }

}
