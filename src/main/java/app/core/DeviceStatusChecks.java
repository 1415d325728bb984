/*
 * Decides from a DeviceInfo whether a device counts as ready or available, splitting on smart-home
 * support. Smart-home devices are judged by device connect state, the caller's enabled flag, the
 * system time error flag and the power state isPowerOn reads from the TSL list; other devices by
 * plain connect state.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.device.TSLItem;
import com.oplus.mydevices.domain.entities.model.CategoryCode;
import com.oplus.mydevices.domain.entities.model.ValueFormat;

import java.util.Iterator;
import java.util.List;

public abstract class DeviceStatusChecks {
    public static final boolean isDeviceReady(DeviceInfo deviceInfo, boolean enabled) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        if (deviceInfo.isSupportSmartHomeDevice()) {
            // Smart-home readiness needs online, enabled and no time error, and isPowerOn must
            // return false, so a device judged powered on is never ready.
            return deviceInfo.getDeviceConnectState() == ConnectState.ON_LINE && enabled && !deviceInfo.getSystemTimeError() && !isPowerOn(deviceInfo);
        }
        // Other devices are ready only when DISCOVERED; the enabled flag is ignored on this path.
        return deviceInfo.getConnectState() == ConnectState.DISCOVERED;
    }

    // A missing power entry or a non-boolean value format counts as powered on.
    public static final boolean isPowerOn(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        CategoryCode categoryCode = CategoryCode.Companion.getCategoryCode(deviceInfo.getCategoryCode());
        List<TSLItem> tslList = deviceInfo.getTslList();
        if (tslList == null) {
            return true;
        }
        Iterator<TSLItem> it = tslList.iterator();
        TSLItem powerItem;
        while (true) {
            if (!it.hasNext()) {
                powerItem = null;
                break;
            }
            powerItem = it.next();
            // The first TSL item whose id equals the category's power key wins; later duplicates
            // are never read.
            if (Intrinsics.areEqual(powerItem.getId(), categoryCode.getPowerKey())) {
                break;
            }
        }
        if (powerItem == null) {
            return true;
        }
        // String.valueOf turns a null value into "null", so a power entry without a value reads as
        // off under BOOL.
        String value = String.valueOf(powerItem.getValue());
        ValueFormat valueFormat = categoryCode.getValueFormat();
        switch (valueFormat) {
            case BOOL:
                // Matching is exact and case-sensitive: "1" or "true" is on, while "0", "false" or
                // "TRUE" are off.
                return Intrinsics.areEqual(value, "1") || Intrinsics.areEqual(value, "true");
            default:
                return true;
        }
    }

    public static final boolean isDeviceAvailable(DeviceInfo deviceInfo, boolean enabled) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        if (deviceInfo.isSupportSmartHomeDevice()) {
            // Same smart-home test as isDeviceReady but power must be on, so for the same inputs a
            // smart-home device is never both ready and available.
            if (deviceInfo.getDeviceConnectState() != ConnectState.ON_LINE || !enabled || deviceInfo.getSystemTimeError() || !isPowerOn(deviceInfo)) {
                return false;
            }
        } else {
            ConnectState connectState = deviceInfo.getConnectState();
            // Non-smart-home devices are available only in CONNECTING, CONNECTED or COORDINATED; a
            // null state gives false.
            if (!(connectState != null && (connectState == ConnectState.CONNECTING || connectState == ConnectState.CONNECTED || connectState == ConnectState.COORDINATED))) {
                return false;
            }
        }
        return true;
    }
}
