// Stand-in for the OplusTrack statistics SDK's app lifecycle recorder: registered once on the
// application, it counts the started activities, so the app is in the foreground while any is.
package com.oplus.statistics.record;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleCallbacks INSTANCE = new AppLifecycleCallbacks();

    private final AtomicBoolean registered = new AtomicBoolean(false);
    private final AtomicInteger startedActivities = new AtomicInteger();

    private AppLifecycleCallbacks() {
    }

    public static AppLifecycleCallbacks getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (registered.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.incrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.decrementAndGet();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
