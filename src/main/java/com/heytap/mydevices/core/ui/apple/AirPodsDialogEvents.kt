package com.heytap.mydevices.core.ui.apple

import com.heytap.mydevices.statistics.guide.BlueStatistics
import com.oplus.mydevices.bluetooth.airpods.widget.AirpodsVideoAnimationView

/**
 * The pair pop-up's open-lid events. BlueStatistics has one open-lid event id, so both are
 * reported through airpodsOpenLid with the fields they carry.
 */
fun BlueStatistics.airpodsOpenLidEvent(model: String?) {
    airpodsOpenLid(mapOf("model" to model.toString(), "type" to 1))
}

fun BlueStatistics.airpodsOpenLidVideo(durationMs: Int) {
    airpodsOpenLid(mapOf("type" to 1, "video_duration_ms" to durationMs))
}

/**
 * Moves the pop-up's video by the given pixels from where its layout puts it.
 */
fun AirpodsVideoAnimationView.setVideoOffset(x: Int, y: Int) {
    translationX = x.toFloat()
    translationY = y.toFloat()
}
