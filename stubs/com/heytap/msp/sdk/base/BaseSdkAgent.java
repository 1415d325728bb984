// Stand-in for the MSP SDK's BaseSdkAgent: hands a response to the inner callback of a pending request.
// With no MSP service there is no pending request to answer, so nothing is delivered.
package com.heytap.msp.sdk.base;

import android.util.Log;

import com.heytap.msp.bean.Request;
import com.heytap.msp.bean.Response;

public class BaseSdkAgent {
    private static final BaseSdkAgent INSTANCE = new BaseSdkAgent();

    public static BaseSdkAgent getInstance() {
        return INSTANCE;
    }

    public void notifyInnerCallback(Request request, Response response) {
        Log.d("BaseSdkAgent", "notifyInnerCallback: no pending request");
    }
}
