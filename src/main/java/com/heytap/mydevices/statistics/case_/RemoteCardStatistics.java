/*
 * Declares remote card statistics events under REMOTE_CARD, with event ids 303980501 through
 * 303980505 in order: clicks, resume, binding, subscribing and unsubscribing. Each method passes
 * its fields as a string map. Three methods share the same comment, so only the method name and
 * event id tell bindCard, cardsSubscribe and cardsUnSubscribe apart.
 */
package com.heytap.mydevices.statistics.case_;

import static com.heytap.mydevices.statistics.StatisticsConstants.REMOTE_CARD;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface RemoteCardStatistics {

    // 产品定制卡片使用统计
    //log_tag = 3039805
    //event_id = 303980501
    @UPLOAD(logTag = REMOTE_CARD, eventId = "303980501")
    void cardsClicked(Map<String, String> logMap);


    // 产品定制卡片状态统计
    //log_tag = 3039805
    //event_id = 303980502
    @UPLOAD(logTag = REMOTE_CARD, eventId = "303980502")
    void cardsResume(Map<String, String> logMap);

    // 产品定制卡片订阅情况统计
    //log_tag = 3039805
    //event_id = 303980503
    @UPLOAD(logTag = REMOTE_CARD, eventId = "303980503")
    void bindCard(Map<String, String> logMap);


    // 产品定制卡片订阅情况统计
    // log_tag = 3039805
    //event_id = 303980504
    @UPLOAD(logTag = REMOTE_CARD, eventId = "303980504")
    void cardsSubscribe(Map<String, String> logMap);


    // 产品定制卡片订阅情况统计
    //log_tag = 3039805
    //event_id = 303980505
    @UPLOAD(logTag = REMOTE_CARD, eventId = "303980505")
    void cardsUnSubscribe(Map<String, String> logMap);
}
