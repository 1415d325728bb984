// Stand-in for the launcher smart engine SDK's API (com.oplus.smartsdk.ISmartViewApi): the engine
// turns a card's DSL data into a view and tells it when it is seen, hidden or dropped.
package com.oplus.smartsdk;

import android.content.Context;
import android.view.View;

public interface ISmartViewApi {
    /** Asks the engine for the view of a card; the answer comes to the card's CardUICallback. */
    void sendCardData(Context context, String cardName, View anchor, SmartApiInfo info);

    void registerUiCallback(String cardName, CardUICallback callback);

    void unRegisterUiCallback(String cardName);

    void registerErrorCallback(ErrorCallback callback);

    void interceptStartActivity(InterceptStartActivityCallback callback);

    void onVisible(View view);

    void onInVisible(View view);

    void onRelease(View view);
}
