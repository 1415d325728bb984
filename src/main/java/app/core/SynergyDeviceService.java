/*
 * Ties one Device and one OpScanner, both fixed at construction, behind the DeviceService
 * interface, so every call acts on that same device. notifyEvent adds nothing of its own and runs
 * the interface's default body through DefaultImpls.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Delegates delete to the scanner. Connect and disconnect go through DeviceService.Companion with
 * this instance.
 */
public final class SynergyDeviceService implements DeviceService {
    public final Device device;
    public final OpScanner opScanner;

    /**
     * Both arguments must be non-null.
     */
    public SynergyDeviceService(Device device, OpScanner opScanner) {
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(opScanner, "opScanner");
        this.device = device;
        this.opScanner = opScanner;
    }

    @Override
    public String delete() {
        // The scanner's result string is returned as is.
        return opScanner.delete(device);
    }

    @Override
    public boolean disconnect() {
        return DeviceService.Companion.disconnect(this);
    }

    @Override
    public boolean connect() {
        return DeviceService.Companion.connect(this);
    }

    @Override
    public void notifyEvent(int code) {
        DeviceService.DefaultImpls.notifyEvent(this, code);
    }
}
