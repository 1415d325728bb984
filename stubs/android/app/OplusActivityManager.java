// Stand-in for the vendor OS framework's activity manager extension (android.app.OplusActivityManager).
// A stock device has no vendor activity service: the top activity is not known and control-centre
// launches need no special handling.
package android.app;

import android.content.ComponentName;

public class OplusActivityManager {
    public OplusActivityManager() {
    }

    /** The component of the activity on top of the screen; unknown (null) here. */
    public ComponentName getTopActivityComponentName() {
        return null;
    }

    /** Tells the vendor activity service that the app was opened from the control centre. */
    public void handleAppFromControlCenter(String packageName, int uid) {
    }
}
