/*
 * Holds the device status response: data wraps a list of device status beans and a list of device
 * events, and each DeviceStatusBeanNew carries the texts and flags for one device card. Most
 * getters return the stored value, but getMediumCardStatusText appends the room name, and
 * getRoomName and getNotApprovalText fall back to localized strings read through UiUtil when the
 * server value is empty. Those comparisons and fallbacks depend on the current locale's string
 * resources.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.api.mydevice.bean.DeviceInfoShortcut;
import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class NetResponseDevicesStatusNew  extends BaseNetResponse{

    private static final String TAG = "MyDevicesStatusResponse";

    private dataBean data;

    public dataBean getData() {
        return data;
    }

    public void setData(dataBean data) {
        this.data = data;
    }

    /**
     * deviceEventList holds DeviceEventBeanNew entries alongside the per-device status list in
     * devices.
     */
    public static class dataBean {
        private List<DeviceEventBeanNew> deviceEventList;

        private List<DeviceStatusBeanNew> devices;

        public List<DeviceEventBeanNew> getDeviceEventList() {
            return deviceEventList;
        }

        public List<DeviceStatusBeanNew> getDevices() {
            return devices;
        }

        public void setDeviceEventList(List<DeviceEventBeanNew> deviceEventList) {
            this.deviceEventList = deviceEventList;
        }

        public void setDevices(List<DeviceStatusBeanNew> devices) {
            this.devices = devices;
        }


    }

    /**
     * Status of one device. online, power and approval are primitive booleans and state is an int,
     * so unset values read as false or 0 rather than null. shortcuts is typed as ArrayList rather
     * than List.
     */
    public static class DeviceStatusBeanNew {
        private String categoryCode;
        private String deviceId;
        private String homeCardStatusText;
        private String mediumCardStatusText;
        private String notApprovalText;
        private boolean online;
        private String overallStatusText;
        private boolean power;
        private String prominentHint;
        private String prominentValue;
        private String smallCardStatusText;
        private int state;
        private List<ServicesBeanNew> services;
        private ArrayList<DeviceInfoShortcut> shortcuts;
        private String roomId;
        private String roomName;
        private String prodectId;
        private boolean approval;

        public String getCategoryCode() {
            return categoryCode;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getHomeCardStatusText() {
            return homeCardStatusText;
        }

        public String getMediumCardStatusText() {
            // Returns the raw medium text when it matches the localized no-approval or small
            // no-network string, or when homeCardStatusText (not the medium text) matches the
            // invalid-timestamp string. Otherwise it returns the medium text, " | " and
            // getRoomName(). For example, medium text On with room Kitchen gives On | Kitchen;
            // with no room name the no-room string follows the separator. The matches use
            // String.equals on localized resources, so they hold only when the server text exactly
            // equals the current locale's text.
            if (UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval).equals(mediumCardStatusText) ||
                    UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small).equals(mediumCardStatusText) ||
                    UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp).equals(homeCardStatusText)) {
                return mediumCardStatusText;
            } else {
                return mediumCardStatusText + " | " + getRoomName();
            }
        }

        public String getNotApprovalText() {
            // An empty notApprovalText is replaced by the localized default, so this getter gives
            // that text rather than an empty one.
            if (StringUtils.isEmpty(notApprovalText)) {
                return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_not_approval_text);
            }
            return notApprovalText;
        }

        public String getOverallStatusText() {
            return overallStatusText;
        }


        public boolean getPower() {
            return power;
        }

        public String getProdectId() {
            return prodectId;
        }

        public String getProminentHint() {
            return prominentHint;
        }

        public String getProminentValue() {
            return prominentValue;
        }

        public String getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            // getMediumCardStatusText calls this too, so a blank room name appears there as the
            // no-room string.
            if (StringUtils.isEmpty(roomName)) {
                return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_room);
            }
            return roomName;
        }

        public List<ServicesBeanNew> getServices() {
            return services;
        }

        public ArrayList<DeviceInfoShortcut> getShortcuts() {
            return shortcuts;
        }

        public String getSmallCardStatusText() {
            return smallCardStatusText;
        }

        public int getState() {
            return state;
        }

        /**
         * approval reads false when unset. It is separate from notApprovalText, which only
         * supplies the text.
         */
        public boolean isApproval() {
            return approval;
        }

        public boolean isOnline() {
            return online;
        }


        public void setApproval(boolean approval) {
            this.approval = approval;
        }

        public void setCategoryCode(String categoryCode) {
            this.categoryCode = categoryCode;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setHomeCardStatusText(String homeCardStatusText) {
            this.homeCardStatusText = homeCardStatusText;
        }

        public void setMediumCardStatusText(String mediumCardStatusText) {
            this.mediumCardStatusText = mediumCardStatusText;
        }

        public void setNotApprovalText(String notApprovalText) {
            this.notApprovalText = notApprovalText;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setOverallStatusText(String overallStatusText) {
            this.overallStatusText = overallStatusText;
        }


        public void setPower(boolean power) {
            this.power = power;
        }

        public void setProdectId(String prodectId) {
            this.prodectId = prodectId;
        }

        public void setProminentHint(String prominentHint) {
            this.prominentHint = prominentHint;
        }

        public void setProminentValue(String prominentValue) {
            this.prominentValue = prominentValue;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public void setServices(List<ServicesBeanNew> services) {
            this.services = services;
        }

        public void setShortcuts(ArrayList<DeviceInfoShortcut> shortcuts) {
            this.shortcuts = shortcuts;
        }

        public void setSmallCardStatusText(String smallCardStatusText) {
            this.smallCardStatusText = smallCardStatusText;
        }

        public void setState(int state) {
            this.state = state;
        }


    }
}
