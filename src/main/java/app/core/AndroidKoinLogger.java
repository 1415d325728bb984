package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import org.koin.core.logger.Level;
import org.koin.core.logger.Logger;

/** Forwards Koin logs to Android's [Log]. */
public final class AndroidKoinLogger extends Logger {
    public AndroidKoinLogger(Level level) {
        super(level);
        // Java requires super to run first, so the null check on level runs only after Logger
        // has received it.
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    public void display(Level level, String msg) {
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Any level without its own case falls through to Log.e, so no message is dropped.
        switch (level) {
            case DEBUG:
                Log.d("[Koin]", msg);
                break;
            case INFO:
                Log.i("[Koin]", msg);
                break;
            case ERROR:
                Log.e("[Koin]", msg);
                break;
            case WARNING:
                Log.w("[Koin]", msg);
                break;
            default:
                Log.e("[Koin]", msg);
        }
    }
}
