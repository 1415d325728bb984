// Stand-in for the MSP SDK's Response: code, message and data handed back to a pending request.
package com.heytap.msp.bean;

public class Response {
    private int code;
    private String message;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(String data) {
        this.data = data;
    }
}
