/*
 * A bound service whose onBind hands every client the same plain Binder, created once per service
 * instance.
 */
package com.oplus.mydevices.keepalive.oaf;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public final class OafPersistentService extends Service {
    public final IBinder binder = new Binder();

    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
