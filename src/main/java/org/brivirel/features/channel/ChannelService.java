/*
 * A bound Android service that runs its message handling on its own looper thread. onCreate calls
 * the init hook, starts the thread and builds a ChannelHandler on that thread's looper. onBind
 * hands clients a Messenger binder over that handler, so their Messages are processed on the
 * worker thread. onDestroy posts a final message to the same handler.
 */
package org.brivirel.features.channel;

import app.core.ChannelHandler;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ChannelService extends Service {
    private static final String TAG = "ChannelService";
    public static final int INITIAL_STATE = 0;
    public Map channelMap = new HashMap();
    public ChannelHandler messageHandler;
    public HandlerThread handlerThread;

    public void init() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Relies on onCreate having already set messageHandler, which Android's service lifecycle
        // runs before onBind; each bind wraps the same handler in a new Messenger.
        return new Messenger(messageHandler).getBinder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // init runs before the worker thread and handler exist, so an override cannot use
        // handlerThread or messageHandler.
        init();
        handlerThread = new HandlerThread("ChannelService");
        handlerThread.start();
        // A per-thread handler takes precedence over the default one, so an exception on this
        // thread is logged and the thread ends.
        handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, "ChannelService Thread died", ex);
            }
        });

        // message types handled by the channel handler
        messageHandler = new ChannelHandler(ChannelService.this, handlerThread.getLooper(), new int[] {-1, -2, -3, 0}) { };
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Message -2 is queued on the worker looper and handled after any messages already pending
        // there.
        messageHandler.sendEmptyMessage(-2);
        Log.d(TAG, "onDestroy");
    }
}
