/*
 * Describes a device in a list: ids, name, icon, room, manufacturer and product codes, a
 * ComponentExtra, and a detail URI. All setters store their input as given except setDetailUri,
 * which only keeps URIs containing "bridgepage" and rewrites that segment before storing.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import com.heytap.smarthome.iot.util.StringUtils;

public class MyDeviceListBean {
    private String deviceId;
    private String deviceName;
    private String icon;
    private String detailUri;
    private Long createTime;
    private String categoryCode;
    private ComponentExtra componentExtra;
    private String roomName;
    private String manufacturerCode;
    private String productId;
    private String roomId;

    public String getCategoryCode() {
        return categoryCode;
    }

    public ComponentExtra getComponentExtra() {
        return componentExtra;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getDetailUri() {
        return detailUri;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIcon() {
        return icon;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setComponentExtra(ComponentExtra componentExtra) {
        this.componentExtra = componentExtra;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Rewrites each occurrence of "bridgepage" in the URI and stores the result. If the URI also
     * contains launch_action=action_all_plugin_local_page, each occurrence becomes "native";
     * otherwise it becomes "corebus". For example, "a/bridgepage/b" is stored as "a/corebus/b",
     * and "a/bridgepage/b?launch_action=action_all_plugin_local_page" is stored as
     * "a/native/b?launch_action=action_all_plugin_local_page".
     */
    public void setDetailUri(String uri) {
        // An empty input returns early and leaves any earlier detailUri unchanged.
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        // A non-empty URI without "bridgepage" is ignored, so detailUri keeps its previous value,
        // which is null if it was never set.
        if (uri.contains("bridgepage")) {
            if (uri.contains("launch_action=action_all_plugin_local_page")) {
                this.detailUri = uri.replace("bridgepage", "native");

            } else {
                this.detailUri = uri.replace("bridgepage", "corebus");
            }
        }
    }

    public void setDeviceId(String did) {
        this.deviceId = did;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * roomId is not included in this output.
     */
    @Override
    public String toString() {
        return "MyDeviceListBean{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", icon='" + icon + '\'' +
                ", detailUri='" + detailUri + '\'' +
                ", createTime=" + createTime +
                ", categoryCode='" + categoryCode + '\'' +
                ", componentExtra=" + componentExtra +
                ", roomName='" + roomName + '\'' +
                ", manufacturerCode='" + manufacturerCode + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
