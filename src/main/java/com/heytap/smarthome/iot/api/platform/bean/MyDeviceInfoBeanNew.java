/*
 * Models one device in the user's device list, with nested beans for its room, its jump targets
 * and its bridge path. Most fields have plain getters and setters, but a few getters derive
 * values: getDetailUri rewrites the bridge path url, getPackageName reads the first jump target,
 * and getRoomId and getRoomName normalise a missing room, the latter to a localized string read
 * through UiUtil. Some getter names differ from their fields and setters, such as getNetworkType
 * for network and getOwnerType for type.
 */
package com.heytap.smarthome.iot.api.platform.bean;

import com.heytap.smarthome.api_iot.R;
import com.heytap.smarthome.iot.util.StringUtils;
import com.heytap.smarthome.iot.util.UiUtil;

import java.util.List;

public class MyDeviceInfoBeanNew {
    private int network;
    private String deviceId;
    private String parentDeviceId;
    private String name;
    private String icon;
    private int type;
    private long createTime; // 添加时间，时间戳
    private String mac;
    private String instanceId;
    private boolean visibleByRule;
    private String productId;
    private String manufacturerCode;
    private String categoryCode;
    private int uiCardUseSpecsInt;

    private List<DeviceJumpsBean> deviceJumps;

    private BridegePathBean bridegePath;

    private MyRoomBean room;


    /**
     * Reads the network field that setNetwork writes.
     */
    public int getNetworkType() {
        return network;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getParentDeviceId() {
        return parentDeviceId;
    }


    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the type field written by setType.
     */
    public int getOwnerType() {
        return type;
    }


    public String getMac() {
        return mac;
    }

    public String getInstanceId() {
        return instanceId;
    }



    public boolean isVisibleByRule() {
        return visibleByRule;
    }

    public String getProductId() {
        return productId;
    }


    public String getManufacturerCode() {
        return manufacturerCode;
    }


    public String getCategoryCode() {
        return categoryCode;
    }

    /**
     * Boxes the primitive createTime, so the result is never null and an unset value returns 0.
     */
    public Long getCreateTime() {
        return createTime;
    }


    // 获取跳转路由
    public String getDetailUri() {
        // A missing bridge path or an empty url both give null, so callers must handle a null
        // route.
        if (bridegePath == null) {
            return null;
        }
        String uri = bridegePath.getUrl();
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        // Only urls containing bridgepage are rewritten, and String.replace swaps every
        // occurrence. A url that also contains launch_action=action_all_plugin_local_page gets
        // native in place of bridgepage; any other bridgepage url gets corebus; a url without
        // bridgepage comes back unchanged. For example
        // bridgepage?launch_action=action_all_plugin_local_page becomes
        // native?launch_action=action_all_plugin_local_page, while bridgepage?id=1 becomes
        // corebus?id=1.
        if (uri.contains("bridgepage")) {
            if (uri.contains("launch_action=action_all_plugin_local_page")) {
                uri = uri.replace("bridgepage", "native");
            } else {
                uri = uri.replace("bridgepage", "corebus");
            }
        }
        return uri;
    }

    public List<DeviceJumpsBean> getDeviceJumps() {
        return deviceJumps;
    }

    /**
     * 返回packagename
     */
    public String getPackageName() {
        // Only the first jump entry is read. A null or empty list gives null, and so does a first
        // entry with no packageName.
        if (null != deviceJumps && deviceJumps.size() != 0) {
            return deviceJumps.get(0).getPackageName();
        }
        return null;
    }

    public BridegePathBean getBridegePath() {
        return bridegePath;
    }

    public int getUiCardUseSpecsInt() {
        return uiCardUseSpecsInt;
    }

    public String getRoomId() {
        // An empty id is reported as null, the same as a missing room, so callers need only test
        // for null.
        if (room == null || StringUtils.isEmpty(room.getId())) {
            return null;
        }
        return room.getId();
    }

    public String getRoomName() {
        // A missing room or an empty name falls back to the localized no-room text read through
        // UiUtil instead of the stored name.
        if (room == null || StringUtils.isEmpty(room.getName())) {
            return UiUtil.getString(R.string.iot_device_sdk_iot_device_sdk_no_room);
        } else {
            return room.getName();
        }
    }



    public void setNetwork(int network) {
        this.network = network;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParentDeviceId(String parentDeviceId) {
        this.parentDeviceId = parentDeviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Writes the value getOwnerType returns.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setVisibleByRule(boolean visibleByRule) {
        this.visibleByRule = visibleByRule;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceJumps(List<DeviceJumpsBean> deviceJumps) {
        this.deviceJumps = deviceJumps;
    }

    public void setBridegePath(BridegePathBean bridegePath) {
        this.bridegePath = bridegePath;
    }

    public void setRoom(MyRoomBean room) {
        this.room = room;
    }

    public void setUiCardUseSpecsInt(int uiCardUseSpecsInt) {
        this.uiCardUseSpecsInt = uiCardUseSpecsInt;
    }


    @Override
    public String toString() {
        // The log text leaves out deviceJumps and uiCardUseSpecsInt, so those two do not show when
        // this bean is logged.
        return "IoTDeviceInfoBean{" +
                "deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", type=" + type +
                ", mac='" + mac + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", parentDeviceId='" + parentDeviceId + '\'' +
                ", manufacturerCode='" + manufacturerCode + '\'' +
                ", productId='" + productId + '\'' +
                ", network=" + network +
                ", room=" + room +
                ", categoryCode='" + categoryCode + '\'' +
                ", visibleByRule=" + visibleByRule +
                ", bridegePath=" + bridegePath +
                ", createTime=" + createTime +
                '}';
    }

    /**
     * The room the device belongs to. getRoomId and getRoomName treat an empty id or name like a
     * missing room.
     */
    public static class MyRoomBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "RoomBean{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * One jump target of the device; getPackageName on the outer bean reads only the first entry's
     * packageName. pageType, position and jumpType are Integer, so they can be null.
     */
    public static class DeviceJumpsBean {
        private String deviceName;
        private String deviceId;
        private String controlPath;
        private String packageName;
        private Integer pageType;
        private Integer position;

        private Integer jumpType;

        public String getControlPath() {
            return controlPath;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public Integer getJumpType() {
            return jumpType;
        }

        public String getPackageName() {
            return packageName;
        }

        public Integer getPageType() {
            return pageType;
        }

        public Integer getPosition() {
            return position;
        }

        public void setControlPath(String controlPath) {
            this.controlPath = controlPath;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setJumpType(Integer jumpType) {
            this.jumpType = jumpType;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPageType(Integer pageType) {
            this.pageType = pageType;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }
    }

    /**
     * Holds the route url that getDetailUri rewrites. simpleJumpType is an int and reads 0 when
     * unset.
     */
    public static class BridegePathBean {

        private String url;
        private int simpleJumpType;

        public int getSimpleJumpType() {
            return simpleJumpType;
        }

        public String getUrl() {
            return url;
        }

        public void setSimpleJumpType(int simpleJumpType) {
            this.simpleJumpType = simpleJumpType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "BridegePathBean{" +
                    "url='" + url + '\'' +
                    ", simpleJumpType=" + simpleJumpType +
                    '}';
        }
    }
}
