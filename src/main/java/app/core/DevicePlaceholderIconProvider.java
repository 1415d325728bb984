/*
 * Maps a device type and an optional numeric subtype to a drawable resource id used as a
 * placeholder icon. getDefaultIconResId is the entry point: it handles a null type, hands the rest
 * to getIconResId's switch, then logs the resolved resource name through logResourceName. Types
 * without a case fall back to DEFAULT_DEVICE, and subtypes without a match fall back to that
 * type's generic icon.
 */
package app.core;

import android.content.res.Resources;

import com.heytap.mydevices.common.BaseApplication;
import com.oplus.mydevices.domain.entities.device.DeviceType;

public final class DevicePlaceholderIconProvider {
    public static final DevicePlaceholderIconProvider INSTANCE = new DevicePlaceholderIconProvider();

    /**
     * Expects a non-null type, because switching on a null enum throws NullPointerException;
     * getDefaultIconResId checks for null first for this reason. A null subType never matches a
     * specific subtype, so it gets the generic icon.
     */
    public final int getIconResId(DeviceType deviceType, Integer subType) {
        switch (deviceType) {
            case LAMP:
                return IconResIds.LAMP;
            case HEADSET:
                // Only subtype 1001 gets its own headset icon; every other subtype, including 1003
                // to 1005 and null, ends on HEADSET.
                if (subType != null && subType.intValue() == 1001) {
                    return IconResIds.HEADSET_1001;
                }
                return ((subType != null && subType.intValue() == 1003) || (subType != null && subType.intValue() == 1004) || (subType != null && subType.intValue() == 1005)) ? IconResIds.HEADSET : IconResIds.HEADSET;
            case WATCH:
                return IconResIds.WATCH;
            case WRISTBAND:
                return IconResIds.WRISTBAND;
            case TV:
                return IconResIds.TV;
            case PAD:
                return IconResIds.PAD;
            case COMPUTER:
                return IconResIds.COMPUTER;
            case PENCIL:
                return IconResIds.PENCIL;
            case PHONE:
            case IPHONE:
                return IconResIds.PHONE;
            case CAMERA:
                return IconResIds.CAMERA;
            case CAR:
                // Only subtype 3002 selects CAR_3002; null or any other value gives CAR.
                return (subType == null || subType.intValue() != 3002) ? IconResIds.CAR : IconResIds.CAR_3002;
            case KEYBOARD:
                return IconResIds.KEYBOARD;
            case BTDEVICE:
                // Checked in the order 2000, 2001, 2002, 2003, 2008, 2004; for example 2008 gives
                // BT_DEVICE_2008, while 2001 and an unlisted value such as 2005 both give
                // BT_DEVICE.
                return (subType != null && subType.intValue() == 2000) ? IconResIds.BT_DEVICE_2000 : (subType != null && subType.intValue() == 2001) ? IconResIds.BT_DEVICE : (subType != null && subType.intValue() == 2002) ? IconResIds.BT_DEVICE_2002 : (subType != null && subType.intValue() == 2003) ? IconResIds.BT_DEVICE_2003 : (subType != null && subType.intValue() == 2008) ? IconResIds.BT_DEVICE_2008 : (subType != null && subType.intValue() == 2004) ? IconResIds.BT_DEVICE_2004 : IconResIds.BT_DEVICE;
            case MACBOOK:
                return IconResIds.COMPUTER;
            case IMAC:
                return IconResIds.IMAC;
            case BT_AIRPODS:
                // AirPods subtypes other than 2000 reuse the generic Bluetooth icon.
                return (subType != null && subType.intValue() == 2000) ? IconResIds.BT_AIRPODS_2000 : IconResIds.BT_DEVICE;
            case AIR_CONDITIONER:
                return IconResIds.AIR_CONDITIONER;
            default:
                return IconResIds.DEFAULT_DEVICE;
        }
    }

    public final int getDefaultIconResId(DeviceType deviceType, Integer subType) {
        int resId;
        if (deviceType == null) {
            resId = IconResIds.DEFAULT_DEVICE;
        } else {
            Logger2.forest.debugWithTag("DevicePlaceholderIconProvider", "get dafault image " + deviceType + ", " + subType);
            resId = getIconResId(deviceType, subType);
        }
        // Also runs for the null fallback, so every id this method returns is logged.
        logResourceName(resId);
        return resId;
    }

    public final void logResourceName(int resId) {
        // getResourceName throws Resources.NotFoundException for an id the app's resources don't
        // hold; it is caught and logged so the logging step never makes the lookup fail.
        try {
            String resourceName = BaseApplication.INSTANCE.getContext().getResources().getResourceName(resId);
            Logger2.forest.debugWithTag("DevicePlaceholderIconProvider", "获取到的默认图片路径: " + resourceName + " (资源ID: " + resId + ")");
        } catch (Resources.NotFoundException e) {
            Logger2.forest.log("DevicePlaceholderIconProvider", "获取资源路径失败: " + e.getMessage() + ", 资源ID: " + resId);
        }
    }
}
