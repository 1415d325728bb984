// Stand-in for the MSP SDK's NoMainThreadCallback: a Callback that may be answered off the main thread.
package com.heytap.msp.sdk.base.callback;

public interface NoMainThreadCallback extends Callback {
}
