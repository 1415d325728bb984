// Stand-in for the push SDK's message service base (its name in the SDK is obfuscated). Subclasses get each
// push message in processMessage; with no push service on this device none arrive. The service is not bindable.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.b;

public abstract class a_2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, b message) {
    }
}
