// Stand-in for the launcher smart engine SDK's card view callback (com.oplus.smartsdk.CardUICallback):
// hands over the view the engine made for a card, with a result code.
package com.oplus.smartsdk;

import android.view.View;

public interface CardUICallback {
    void onCall(View view, int code, String cardName);
}
