// Stand-in for the MSP SDK's Callback: receives the BizResponse of an SDK call.
package com.heytap.msp.sdk.base.callback;

import com.heytap.msp.bean.BizResponse;

public interface Callback {
    void callback(BizResponse response);
}
