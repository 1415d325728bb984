// Stand-in for the smart-home IoT SDK's DeviceStatusRequest: body of a device status request.
package com.heytap.smarthome.iot.api.platform.bean.request;

import java.util.List;

public class DeviceStatusRequest {
    private List<DeviceStatuDevicesRequest> devices;
    private List<Integer> uiCardUseSpecList;

    public void setDevices(List<DeviceStatuDevicesRequest> devices) {
        this.devices = devices;
    }

    public void setUiCardUseSpecList(List<Integer> uiCardUseSpecList) {
        this.uiCardUseSpecList = uiCardUseSpecList;
    }

    public static class DeviceStatuDevicesRequest {
        private String deviceId;
        private List<ServicesRequest> services;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setServices(List<ServicesRequest> services) {
            this.services = services;
        }

        public static class ServicesRequest {
            private int siid;
            private List<PropertiesRequest> properties;

            public void setSiid(int siid) {
                this.siid = siid;
            }

            public void setProperties(List<PropertiesRequest> properties) {
                this.properties = properties;
            }

            public static class PropertiesRequest {
                private int iid;
                private String code;

                public void setIid(int iid) {
                    this.iid = iid;
                }

                public void setCode(String code) {
                    this.code = code;
                }
            }
        }
    }
}
