/*
 * Forwards device lookups, listener registration and app scans to an optional DevicesManagerApi.
 * When no manager was supplied, every call falls back to a harmless default: lookups give null,
 * the device list gives an empty list and the other calls do nothing.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DeviceRegistry {

    /**
     * May be null; each method checks it before delegating.
     */
    public final DevicesManagerApi manager;

    public DeviceRegistry(DevicesManagerApi devicesManager) {
        this.manager = devicesManager;
    }

    /**
     * Bit 2 of mask marks isLaunchScan as omitted, which makes it default to false. The marker is
     * ignored.
     */
    public static void scanDeviceApp$default(DeviceRegistry deviceRegistry, String packageName, boolean isLaunchScan, int mask, Object marker) {
        // Example: with mask 2, scanDeviceApp receives false whatever isLaunchScan held; with mask
        // 0 the caller's value passes through.
        if ((mask & 2) != 0) {
            isLaunchScan = false;
        }
        deviceRegistry.scanDeviceApp(packageName, isLaunchScan);
    }

    public final Device findByAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            return devicesManager.getDeviceByAddress(address);
        }
        return null;
    }

    public final Device findByDeviceId(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            return devicesManager.getDeviceById(deviceId);
        }
        return null;
    }

    /**
     * Falls back to CollectionUtils.emptyList() both when there is no manager and when the manager
     * itself returns null.
     */
    public final List<Device> getDevices() {
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            List<Device> devices = devicesManager.getDevices();
            if (devices != null) {
                return devices;
            }
        }
        return CollectionUtils.emptyList();
    }

    /**
     * Without a manager, the observer is not registered anywhere.
     */
    public final void addObserver(DeviceListener observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            devicesManager.addListener(observer);
        }
    }

    public final void removeObserver(DeviceListener observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            devicesManager.removeListener(observer);
        }
    }

    /**
     * Follows the same null-manager rule as the lookups: the scan request is dropped when there is
     * no manager.
     */
    public final void scanDeviceApp(String packageName, boolean isLaunchScan) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        DevicesManagerApi devicesManager = this.manager;
        if (devicesManager != null) {
            devicesManager.scanDeviceApp(packageName, isLaunchScan);
        }
    }
}
