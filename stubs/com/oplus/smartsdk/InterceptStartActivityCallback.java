// Stand-in for the launcher smart engine SDK's activity-start hook
// (com.oplus.smartsdk.InterceptStartActivityCallback): the app starts the intents a card asks for.
package com.oplus.smartsdk;

import android.content.Intent;
import android.view.View;

import java.util.List;

public interface InterceptStartActivityCallback {
    void onCall(View view, List<Intent> intentList, String cardName);
}
