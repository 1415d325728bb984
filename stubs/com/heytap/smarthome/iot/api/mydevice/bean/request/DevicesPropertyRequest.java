// Stand-in for the smart-home IoT SDK's DevicesPropertyRequest: body of a product property request.
package com.heytap.smarthome.iot.api.mydevice.bean.request;

import java.util.List;

public class DevicesPropertyRequest {
    private String pid;
    private List<PropertyCodeBean> codeList;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCodeList(List<PropertyCodeBean> codeList) {
        this.codeList = codeList;
    }

    public static class PropertyCodeBean {
        private String code;
        private int siid;

        public void setCode(String code) {
            this.code = code;
        }

        public void setSiid(int siid) {
            this.siid = siid;
        }
    }
}
