/*
 * Deprecated holder for one device's display status: card texts, online, power and approval flags,
 * room data, status properties and shortcuts. Most accessors return fields unchanged. Three
 * getters compose or substitute text from string resources loaded through UiUtil: the medium card
 * text, the not-approval text and the room name. The medium card text calls getRoomName, so the
 * room-name fallback also shows up inside that text.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.util.IotLogUtil;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.util.List;

@Deprecated
public class DeviceStatusBean {

    private String categoryCode;
    private String deviceId;
    private String homeCardStatusText;
    private String mediumCardStatusText;
    private boolean approval;
    private String notApprovalText;
    private String overallStatusText;
    private String prominentHint;
    private String prominentValue;
    private String roomName;
    private String roomId;
    /**
     * The name is spelled prodectId, and its getter and setter use the same spelling.
     */
    private String prodectId;
    private boolean online;
    private boolean power;
    /**
     * timestamp and versionCode are boxed Longs and may be null. online, power and approval are
     * primitives and default to false.
     */
    private Long timestamp;
    private Long versionCode;
    private int state;
    private String smallCardStatusText;
    /**
     * The element type is the nested property class from MyDevicesStatusNetResponse, which is also
     * deprecated.
     */
    private List<MyDevicesStatusNetResponse.DeviceStatusProperty> statusProperties;
    private List<DeviceInfoShortcut> shortcuts;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHomeCardStatusText() {
        return homeCardStatusText;
    }

    /**
     * Returns the stored text alone when it equals the no-approval or small no-network resource
     * string, or when homeCardStatusText (not the medium text) equals the invalid-timestamp
     * string. Otherwise it appends " | " and the room name. For example, if the medium text is
     * "On" and roomName is empty, the result is "On | " followed by the no-room resource string.
     * If the medium text is null, the equals calls return false and the result starts with "null |
     * ".
     */
    public String getMediumCardStatusText() {
        if (UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_approval).equals(mediumCardStatusText)
                || UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_network_small).equals(mediumCardStatusText)
                || UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_invalid_timestamp).equals(homeCardStatusText)) {
            // In these three states the room name is left off.
            return mediumCardStatusText;
        } else {
            return mediumCardStatusText + " | " + getRoomName();
        }

    }

    /**
     * Falls back to a resource string whenever StringUtils.isEmpty reports the stored text as
     * empty. A stored value is only returned when it is non-empty in that sense.
     */
    public String getNotApprovalText() {
        if (StringUtils.isEmpty(notApprovalText)) {
            return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_str_not_approval_text);
        } else {
            return notApprovalText;
        }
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

    /**
     * Substitutes the no-room resource string for an empty room name. This is the value that
     * getMediumCardStatusText appends.
     */
    public String getRoomName() {
        if (StringUtils.isEmpty(roomName)) {
            return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_room);
        } else {
            return roomName;
        }
    }

    public List<DeviceInfoShortcut> getShortcuts() {
        return shortcuts;
    }

    public String getSmallCardStatusText() {
        return smallCardStatusText;
    }

    public int getState() {
        return state;
    }

    public List<MyDevicesStatusNetResponse.DeviceStatusProperty> getStatusProperties() {
        return statusProperties;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getVersionCode() {
        return versionCode;
    }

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
        // The log includes the current deviceId. If setDeviceId has not been called yet, the log
        // shows did=null.
        IotLogUtil.d("DeviceStatusBean", "set roomName=" + roomName + "  did=" + this.deviceId);
        this.roomName = roomName;
    }

    public void setShortcuts(List<DeviceInfoShortcut> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public void setSmallCardStatusText(String smallCardStatusText) {
        this.smallCardStatusText = smallCardStatusText;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatusProperties(List<MyDevicesStatusNetResponse.DeviceStatusProperty> statusProperties) {
        this.statusProperties = statusProperties;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersionCode(Long versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Prints the raw roomName and notApprovalText fields, not the getters' fallback strings, and
     * the raw mediumCardStatusText without the room suffix.
     */
    @Override
    public String toString() {
        return "DeviceStatusBean{" +
                "deviceId='" + deviceId + '\'' +
                ", mediumCardStatusText='" + mediumCardStatusText + '\'' +
                ", smallCardStatusText='" + smallCardStatusText + '\'' +
                ", homeCardStatusText='" + homeCardStatusText + '\'' +
                ", overallStatusText='" + overallStatusText + '\'' +
                ", prominentHint='" + prominentHint + '\'' +
                ", prominentValue='" + prominentValue + '\'' +
                ", online=" + online +
                ", state=" + state +
                ", approval=" + approval +
                ", categoryCode='" + categoryCode + '\'' +
                ", roomName='" + roomName + '\'' +
                ", notApprovalText='" + notApprovalText + '\'' +
                ", power=" + power +
                ", roomId='" + roomId + '\'' +
                ", prodectId='" + prodectId + '\'' +
                ", statusProperties=" + statusProperties +
                ", timestamp=" + timestamp +
                ", shortcuts=" + shortcuts +
                ", versionCode=" + versionCode +
                '}';
    }
}
