/*
 * Deprecated device-status response on top of BaseNetResponse. It holds a map from string keys to
 * lists of status properties, plus a list of device events. The two nested classes are the element
 * types of those collections, and DeviceStatusBean also reuses DeviceStatusProperty. Only
 * setClickTs on a property has a side effect beyond storing its value: it logs through IotLogUtil
 * under this class's TAG.
 */
package com.heytap.smarthome.iot.api.mydevice.bean;

import com.heytap.smarthome.iot.longconnect.bean.BaseNetResponse;
import com.heytap.smarthome.iot.util.IotLogUtil;

import java.util.List;
import java.util.Map;

@Deprecated
public class MyDevicesStatusNetResponse extends BaseNetResponse {


    /**
     * The tag string differs from the class name and is used only by
     * DeviceStatusProperty.setClickTs.
     */
    private final static String TAG = "MyDevicesStatusResponse";

    /**
     * Each key maps to its own list of properties. Getters return the stored map and lists
     * directly, so changes made by callers are visible to every holder.
     */
    private Map<String, List<DeviceStatusProperty>> deviceStatus;

    private List<DeviceEventBean> deviceEventList;


    public List<DeviceEventBean> getDeviceEventList() {
        return deviceEventList;
    }

    public Map<String, List<DeviceStatusProperty>> getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceEventList(List<DeviceEventBean> deviceEventList) {
        this.deviceEventList = deviceEventList;
    }

    public void setDeviceStatus(Map<String, List<DeviceStatusProperty>> deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public String toString() {
        // The label reads DeviceListStatusResponse. Only deviceStatus is printed, not
        // deviceEventList, and the parent's toString is appended after the closing brace.
        return "DeviceListStatusResponse{" +
                "deviceStatus=" + deviceStatus +
                "}" + super.toString();
    }

    /**
     * One event record. siid and iid are ints here, and eventTime is a primitive long defaulting
     * to 0.
     */
    public static class DeviceEventBean {
        private String content;
        private String deviceId;
        private long eventTime;
        private int iid;
        private String manufacturerCode;
        private int siid;

        public String getContent() {
            return content;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public long getEventTime() {
            return eventTime;
        }

        public int getIid() {
            return iid;
        }

        public String getManufacturerCode() {
            return manufacturerCode;
        }

        public int getSiid() {
            return siid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setEventTime(long eventTime) {
            this.eventTime = eventTime;
        }

        public void setIid(int iid) {
            this.iid = iid;
        }

        public void setManufacturerCode(String manufacturerCode) {
            this.manufacturerCode = manufacturerCode;
        }

        public void setSiid(int siid) {
            this.siid = siid;
        }
    }

    /**
     * One status entry. siid and iid are Strings here, unlike the ints in DeviceEventBean, and
     * value is an untyped Object whose runtime type depends on how the data was filled.
     */
    public static class DeviceStatusProperty {
        private String property;
        private String description;
        private boolean loading;
        private String siid;
        private Object value;
        /**
         * Boxed, so an unset position stays null.
         */
        private Integer position;
        private String iid;
        /**
         * Starts at 0, meaning no click timestamp has been recorded.
         */
        private long clickTs = 0;

        public long getClickTs() {
            return clickTs;
        }

        public String getDescription() {
            return description;
        }

        public String getIid() {
            return iid;
        }

        public Integer getPosition() {
            return position;
        }

        public String getProperty() {
            return property;
        }

        public String getSiid() {
            return siid;
        }

        public Object getValue() {
            return value;
        }

        public boolean isLoading() {
            return loading;
        }

        /**
         * Logs every timestamp before storing it, so each call writes one debug line.
         */
        public void setClickTs(long ts) {
            IotLogUtil.d(TAG, "setClickTs ts=" + ts);
            this.clickTs = ts;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIid(String iid) {
            this.iid = iid;
        }

        /**
         * A plain flag with no link to clickTs; callers update the two separately.
         */
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setPosition(Integer position) {

            this.position = position;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setSiid(String siid) {
            this.siid = siid;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * Omits iid, loading and clickTs, so two entries that differ only in those fields print
         * the same.
         */
        @Override
        public String toString() {
            return "DeviceStatusProperty{" +
                    "property='" + property + '\'' +
                    ", value=" + value +
                    ", description='" + description + '\'' +
                    ", position=" + position +
                    ", siid=" + siid +
                    '}';
        }
    }
}
