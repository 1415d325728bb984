package com.oplus.mydevices.bluetooth.airpods.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Plays the AirPods animation video of the pairing pop-up. The animation helper prepares the
 * downloaded video file, then seeks between the start, loop and end times of each state.
 */
class AirpodsVideoAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    /**
     * Loads [file] as the video; the future completes with its uri once the video is ready to
     * play, or fails when there is no file or the player reports an error.
     */
    fun prepareVideo(file: File?): CompletableFuture<Uri> {
        val future = CompletableFuture<Uri>()
        if (file == null) {
            future.completeExceptionally(IllegalArgumentException("no video file"))
            return future
        }
        val uri = Uri.fromFile(file)
        setOnPreparedListener { future.complete(uri) }
        setOnErrorListener { _, what, extra ->
            future.completeExceptionally(IllegalStateException("video error $what/$extra"))
            true
        }
        setVideoURI(uri)
        return future
    }

    fun play() {
        start()
    }
}
