// Stand-in for the smart-home IoT SDK's AbstractResponse: code and message of a server response.
package com.heytap.smarthome.iot.longconnect.bean;

public class AbstractResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
