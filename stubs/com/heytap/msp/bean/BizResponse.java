// Stand-in for the MSP SDK's BizResponse: the code, message and payload that an SDK call hands to its callback.
package com.heytap.msp.bean;

public class BizResponse {
    private final int code;
    private final String message;
    private final Object response;

    public BizResponse(int code, String message, Object response) {
        this.code = code;
        this.message = message;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public Object getResponse() {
        return response;
    }
}
