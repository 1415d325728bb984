/*
 * A broadcast receiver whose onReceive does nothing with the context or intent it is given.
 */
package com.oplus.mydevices.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TermsOfServiceReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
    }
}
