/*
 * Maps Event ordinals to switch case numbers. Only CONNECTION_FAILED gets case 1, and every other
 * event stays 0.
 */
package app.core;

import com.heytap.common.Event;

public abstract class EventMapping {
    public static final int[] $SwitchMap$com$heytap$common$Event = new int[Event.values().length];

    static {
        $SwitchMap$com$heytap$common$Event[Event.CONNECTION_FAILED.ordinal()] = 1;
    }
}
