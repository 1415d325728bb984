package com.heytap.mydevices.statistics.ports;

import com.heytap.mydevices.statistics.UPLOAD;
import com.heytap.mydevices.statistics.bean.CapsuleBean;

/**
 * Capsule show, click and update events. All three share log tag 3039809 and differ only in event
 * id.
 */
public interface CapsuleStatistics {

    /***
     * 卡片显示
     * @param bean 参数
     */
    @UPLOAD(eventId = "303980901", logTag = "3039809")
    void showCapsule(CapsuleBean bean);

    /***
     * 卡片点击
     * @param bean 参数
     */
    @UPLOAD(eventId = "303980902", logTag = "3039809")
    void clickCapsule(CapsuleBean bean);

    /***
     * 更新卡片信息
     * @param bean 参数
     */
    @UPLOAD(eventId = "303980903", logTag = "3039809")
    void updateCapsule(CapsuleBean bean);
    
}
