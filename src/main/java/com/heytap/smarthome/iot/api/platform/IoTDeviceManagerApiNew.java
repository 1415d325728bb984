/*
 * Declares the device manager contract: a static init that stores the app credentials and API
 * environment in shared SDK state, plus instance methods that fetch device lists, statuses, UI
 * card keys and language files, subscribe to device status and info changes over a long
 * connection, and open device pages. Results come back through the listener or callback passed to
 * each call. init also initialises UiUtil, which the beans' localized fallback strings are read
 * through.
 */
package com.heytap.smarthome.iot.api.platform;

import android.content.Context;
import android.util.Log;

import com.heytap.smarthome.iot.SdkConfig;
import com.heytap.smarthome.iot.api.platform.bean.request.DeviceStatusRequestNew;
import com.heytap.smarthome.iot.api.platform.inter.BaseIoTCallback;
import com.heytap.smarthome.iot.api.platform.inter.DeviceInfoChangedLisenerNew;
import com.heytap.smarthome.iot.api.platform.inter.DeviceStatusChangeListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.DeviceWhiteListListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetDeviceStatusListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetLanguageListener;
import com.heytap.smarthome.iot.api.platform.inter.GetMyDeviceListListenerNew;
import com.heytap.smarthome.iot.api.platform.inter.GetUICardKeyCallbackNew;
import com.heytap.smarthome.iot.longconnect.LongConnectStatusListener;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;
import com.heytap.smarthome.iot.util.AppUtil;
import com.heytap.smarthome.iot.util.BigSPUtil;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.util.List;
import java.util.Map;

public interface IoTDeviceManagerApiNew {

    /**
     * Stores the credentials and terminal type in SdkConfig, gives BigSPUtil and UiUtil the
     * application context, hands AppUtil the context as passed, and picks the API environment from
     * isDebug.
     */
    static void init(Context appContext, String appKey, String appSecret, String appSign, String duid, int teminalType, boolean isDebug) {
        // This line uses android.util.Log directly, so it is printed whatever IotLogUtil.isShowLog
        // returns. The next line logs the arguments with appSecret masked.
        Log.d("initTAG", "IoTDeviceManagerNew start isShowLog=" + IotLogUtil.isShowLog());
        IotLogUtil.d("initTAG", "context = " + appContext + "  appKey" + appKey + "  appSecret=***" + " appSign=" + appSign + "  duid" + duid + "  debug=" + isDebug + "   pName =" + appContext.getApplicationInfo().processName + " version30086");

        SdkConfig.setAppKey(appKey);
        SdkConfig.setAppSecret(appSecret);
        SdkConfig.setAppSign(appSign);
        SdkConfig.setTeminalType(teminalType);

        // BigSPUtil and UiUtil get getApplicationContext() rather than the given context, so
        // passing an Activity does not tie them to that Activity.
        BigSPUtil.init(appContext.getApplicationContext());

        // When StringUtils.isNotEmpty rejects duid, AppUtil.setDuid is skipped, so this call does
        // not overwrite a duid set earlier.
        if (StringUtils.isNotEmpty(duid)) {
            AppUtil.setDuid(duid);
        }

        AppUtil.setAppContext(appContext);
        UiUtil.init(appContext.getApplicationContext());
        // isDebug true selects API environment 0 and false selects 1.
        if (isDebug) {
            AppUtil.setApiEnv(0);
        } else {
            AppUtil.setApiEnv(1);
        }
    }

    void dissconnectAndRelease();

    void dissconnect();

    void onLogout();

    boolean isLongConnected();

    // 添加子设备信息变更的观察者
    void addSubDeviceInfoChangeLisener(DeviceInfoChangedLisenerNew lisener);
    // 删除子设备信息变更的观察者
    void removeSubDeviceInfoChangeListener(DeviceInfoChangedLisenerNew lisener);
    // 订阅一个或多个设备状态变化
    void subscribeDeviceStatus(List<String> deviceIds, SubResultCallback allCallback);
    // 取消订阅一个或多个设备状态的变化
    void unSubscribeDeviceStatus(List<String> deviceIds, SubResultCallback allCallback);
    // 取消订阅全部的设备状态
    void unSubscribeAllTopic(SubResultCallback allCallback);

    /**
     * Unlike subscribeDeviceStatus this takes no device ids; the outcome is reported through
     * allCallback.
     */
    void subscribeDeviceInfoChanger(SubResultCallback allCallback);

    void unSubscribeDeviceInfoChanger(SubResultCallback allCallback);

    /**
     * 获取设备列表
     *
     * @param   getMyDeviceListListener
     */
    void getDeviceList(final GetMyDeviceListListenerNew getMyDeviceListListener);

    /**
     * Both overloads take device ids and report through the same listener type; the second also
     * passes a propertyIdList.
     */
    void getDeviceStatus(List<String> deviceId, final GetDeviceStatusListenerNew getDeviceStatusListener);

    void getDeviceStatus(List<String> deviceId, List<Integer> propertyIdList, final GetDeviceStatusListenerNew getDeviceStatusListener);

    /**
     * Keyed by DeviceStatusRequestNew entries instead of plain id strings; the overload below adds
     * a propertyIdList.
     */
    void getDeviceStatusByProperty(List<DeviceStatusRequestNew> deviceStatusRequestList, final GetDeviceStatusListenerNew getDeviceStatusListener);

    void getDeviceStatusByProperty(List<DeviceStatusRequestNew> deviceStatusRequestList, List<Integer> propertyIdList, GetDeviceStatusListenerNew getDeviceStatusListener);

    void getHeythingsUICardKey(List<String> getHeythingsUICardList, int useSpec, GetUICardKeyCallbackNew uiCardKeyCallback);

    void getOtherUICardKey(List<String> getOtherUICardList, int useSpec, GetUICardKeyCallbackNew uiCardKeyCallback);

    // 获取语言文件和下载路径
    void getLanguageFilePath(String language, String region, GetLanguageListener getLanguageListener);

    //连接设备长链
    void connectLongCon(Context application, final LongConnectStatusListener connectListener);

    /**
     * Pass the same listener instance to removeDeviceStatusChangeListener to drop it.
     */
    void addDeviceStatusChangeListener(DeviceStatusChangeListenerNew deviceStatusChangeListner);

    void removeDeviceStatusChangeListener(DeviceStatusChangeListenerNew deviceStatusChangeListner);

    void getDeviceWhiteList(DeviceWhiteListListenerNew deviceWhiteListListenerNew);

    /**
     * postRequest sends reqParams as an Object while getRequest takes a Map of parameters; both
     * deliver a String result through BaseIoTCallback<String>.
     */
    void postRequest(String url, Object reqParams,
                     BaseIoTCallback<String> iotCallback);

    void getRequest(String url, Map<String, Object> urls,
                    BaseIoTCallback<String> iotCallback);

    void jumpHeythings(String bridgeJson, String packagename);

    void jumpHeythings(String bridgeJson, String packagename, String deviceId);

    /**
     * 请求打开这个设备的数据通道
     */
    void requestConDevice(String deviceId, String productId, int networkType, String cardKey, Object deviceAttr);

    /**
     * 请求打开这个设备的数据通道
     */
    void requestConDevice(String deviceId, String productId, int networkType, String cardKey, Object deviceAttr, BaseIoTCallback<String> iotCallback);
}
