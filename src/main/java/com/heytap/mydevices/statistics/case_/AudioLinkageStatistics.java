/*
 * Declares audio linkage statistics events under AUDIO_LINKAGE_LOG_TAG, with event ids 303980201
 * to 303980204; each id is the log tag followed by two digits. Every method takes its event fields
 * as a string map. Only the switch event has a comment naming its ids.
 */
package com.heytap.mydevices.statistics.case_;

import static com.heytap.mydevices.statistics.StatisticsConstants.AUDIO_LINKAGE_LOG_TAG;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface AudioLinkageStatistics {

    // 音频联动开关
    //log_tag = 3039802
    //event_id = 303980201
    @UPLOAD(logTag = AUDIO_LINKAGE_LOG_TAG, eventId = "303980201")
    void uploadAudioLinkageSwitched(Map<String, String> logMap);

    @UPLOAD(logTag = AUDIO_LINKAGE_LOG_TAG, eventId = "303980204")
    void uploadAutoConnectEvent(Map<String, String> logMap);

    @UPLOAD(logTag = AUDIO_LINKAGE_LOG_TAG, eventId = "303980202")
    void linkageTimeConsumed(Map<String, String> logMap);


    @UPLOAD(logTag = AUDIO_LINKAGE_LOG_TAG, eventId = "303980203")
    void uploadMuteEvent(Map<String, String> logMap);

}
