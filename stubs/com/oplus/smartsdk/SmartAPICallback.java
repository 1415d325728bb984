// Stand-in for the launcher smart engine SDK's callback that hands over the engine's API
// (com.oplus.smartsdk.SmartAPICallback).
package com.oplus.smartsdk;

public interface SmartAPICallback {
    void onCall(ISmartViewApi api);
}
