// Stand-in for the smart-home IoT SDK's DeviceControlRequest: body of a device control request.
package com.heytap.smarthome.iot.api.mydevice.bean.request;

import java.util.List;

public class DeviceControlRequest {
    private String did;
    private int siid;
    private int transactionId;
    private List<RequestIidListBean> iidList;

    public void setDid(String did) {
        this.did = did;
    }

    public void setSiid(int siid) {
        this.siid = siid;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setIidList(List<RequestIidListBean> iidList) {
        this.iidList = iidList;
    }

    public static class RequestIidListBean {
        private int iid;
        private Object value;
        private String code;

        public void setIid(int iid) {
            this.iid = iid;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
