package app.core;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The handler behind a channel service's Messenger. It takes only the message types it was built
 * with; -2, sent when the service is destroyed, ends the handler's looper and so its thread.
 */
public abstract class ChannelHandler extends Handler {
    private static final String TAG = "ChannelHandler";
    public static final int MSG_QUIT = -2;

    public final Service service;
    public final int[] handledTypes;

    public ChannelHandler(Service service, Looper looper, int[] handledTypes) {
        super(looper);
        this.service = service;
        this.handledTypes = handledTypes;
    }

    public boolean isHandled(int what) {
        for (int type : handledTypes) {
            if (type == what) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!isHandled(msg.what)) {
            Log.w(TAG, "unhandled message " + msg.what + " for " + service.getClass().getSimpleName());
            return;
        }
        if (msg.what == MSG_QUIT) {
            getLooper().quitSafely();
            return;
        }
        Log.d(TAG, "message " + msg.what);
    }
}
