// Stand-in for the smart-home IoT SDK's IoTDeviceManagerApi: the device manager interface that
// IoTDeviceManager implements.
package com.heytap.smarthome.iot.api.mydevice;

import android.content.Context;

import com.heytap.smarthome.iot.api.mydevice.inter.DeviceInfoChangedLisener;
import com.heytap.smarthome.iot.api.mydevice.inter.DeviceStatusChangeListener;
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceListListener;
import com.heytap.smarthome.iot.api.mydevice.inter.GetDeviceStatusListener;
import com.heytap.smarthome.iot.longconnect.LongConnectStatusListener;
import com.heytap.smarthome.iot.longconnect.connect.SubResultCallback;

import java.util.List;

public interface IoTDeviceManagerApi {
    void requestConDevice(String did, String code, int ssid, int iid, Object value);

    void getDeviceList(GetDeviceListListener deviceListListener);

    void refreshView(boolean errorOnline, int tag);

    void addDeviceStatusChangeListener(DeviceStatusChangeListener listener);

    void removeDeviceStatusChangeListener(DeviceStatusChangeListener listener);

    void addSubDeviceInfoChangeLisener(DeviceInfoChangedLisener listener);

    void removeSubDeviceInfoChangeListener(DeviceInfoChangedLisener listener);

    void subscribeDeviceStatus(List<String> devicesId, SubResultCallback subResultCallback);

    void unSubscribeDeviceStatus(List<String> devicesId, SubResultCallback subResultCallback);

    void subscribeDeviceInfoChanger(SubResultCallback subResultCallback);

    void unSubscribeDeviceInfoChanger(SubResultCallback subResultCallback);

    void unSubscribeAllTopic(SubResultCallback subResultCallback);

    void connectLongCon(Context context, LongConnectStatusListener longConnectStatusListener);

    void dissconnect();

    void dissconnectAndRelease();

    boolean isLongConnected();

    boolean findAndChangeDevicePowerStatus(String did);

    void checkDeviceListStatus(CheckDeviceStatusListener checkDeviceStatusListener);

    void logout();

    void refreshClickTs(String did, String code, Object value);

    void getDeviceStatus(List<String> devicesId, GetDeviceStatusListener devicesStatusListener);
}
