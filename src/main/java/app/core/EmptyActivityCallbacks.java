/*
 * ActivityCallbacks implementation whose onActivityCreated does nothing with the activity.
 */
package app.core;

import android.app.Activity;

public final class EmptyActivityCallbacks implements ActivityCallbacks {
    @Override
    public void onActivityCreated(Activity activity) {
    }
}
