package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Forwards every call to the manager. Without a manager, lookups return null, getDevices returns
 * an empty list, and the other calls do nothing.
 */
public final class DeviceRegistry {

    public final DeviceService2 manager;

    public DeviceRegistry(DeviceService2 deviceService2) {
        this.manager = deviceService2;
    }

    /**
     * Bit 2 of mask marks restricted as omitted, which makes it default to false. The marker is
     * ignored.
     */
    public static void setPackageRestricted$default(DeviceRegistry deviceRegistry, String packageName, boolean restricted, int mask, Object marker) {
        if ((mask & 2) != 0) {
            restricted = false;
        }
        deviceRegistry.setPackageRestricted(packageName, restricted);
    }

    public final Device findByAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            return deviceService2.getDeviceByAddress(address);
        }
        return null;
    }

    public final Device findByDeviceId(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            return deviceService2.getDeviceById(deviceId);
        }
        return null;
    }

    public final List<Device> getDevices() {
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            List<Device> devices = deviceService2.getDevices();
            if (devices != null) {
                return devices;
            }
        }
        // A null list from the manager also becomes an empty list, so callers never receive null.
        return CollectionUtils.emptyList();
    }

    public final void addObserver(DeviceListener observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            deviceService2.addListener(observer);
        }
    }

    public final void removeObserver(DeviceListener observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            deviceService2.removeListener(observer);
        }
    }

    public final void setPackageRestricted(String packageName, boolean restricted) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        DeviceService2 deviceService2 = this.manager;
        if (deviceService2 != null) {
            deviceService2.scanDeviceApp(packageName, restricted);
        }
    }
}
