// Stand-in for the launcher smart engine SDK's error callback (com.oplus.smartsdk.ErrorCallback).
package com.oplus.smartsdk;

public interface ErrorCallback {
    void onCall(String cardName, int code);
}
