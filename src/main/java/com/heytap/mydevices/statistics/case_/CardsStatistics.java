/*
 * Declares card statistics events under CARDS_LOG_TAG, one method per event id: appearance or
 * disappearance, clicks and show counts. Each method receives its fields as a string map. The
 * annotation holds the same two values that StatisticsUtils.upload takes.
 */
package com.heytap.mydevices.statistics.case_;

import static com.heytap.mydevices.statistics.StatisticsConstants.CARDS_LOG_TAG;

import com.heytap.mydevices.statistics.UPLOAD;

import java.util.Map;

public interface CardsStatistics {

    // 用卡片出现与消失的数据情况
    //log_tag = 3039801
    //event_id = 303980102
    @UPLOAD(logTag = CARDS_LOG_TAG,eventId = "303980102")
    void cardsAppearOrDisappear(Map<String, String> logMap);


    // 卡片点击
    //log_tag = 3039801
    //event_id = 303980105
    @UPLOAD(logTag = CARDS_LOG_TAG,eventId = "303980105")
    void cardsItemClicked(Map<String, String> logMap);


    // 卡片显示次数
    //log_tag = 3039801
    //event_id = 303980104
    @UPLOAD(logTag = CARDS_LOG_TAG,eventId = "303980104")
    void cardsShowCounts(Map<String, String> logMap);


}
