// Stand-in for the vendor OS framework's telephony extension (android.telephony.OplusTelephonyManager).
// A stock phone shares no calls with other devices.
package android.telephony;

import android.content.Context;

public class OplusTelephonyManager {
    private static volatile OplusTelephonyManager instance;

    private OplusTelephonyManager() {
    }

    public static OplusTelephonyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OplusTelephonyManager.class) {
                if (instance == null) {
                    instance = new OplusTelephonyManager();
                }
            }
        }
        return instance;
    }

    /** Whether a call's audio can be handed to another device over HFP; not on a stock phone. */
    public boolean isHfpCommSharedSupported() {
        return false;
    }

    /** Whether the modem can carry a virtual communication link of the given kind; not here. */
    public boolean hasVirtualCommCapability(int slotId, int capability) {
        return false;
    }
}
