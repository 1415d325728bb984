/*
 * Receives lists of devices that were added, removed or updated, and renames given as an old and a
 * new name.
 */
package app.core;

import java.util.List;

public interface DeviceChangeListener {
    void onAdded(List<SynergyDeviceInfo> devices);

    void onRemoved(List<SynergyDeviceInfo> devices);

    void onUpdated(List<SynergyDeviceInfo> deviceOnCardList);

    void onRenamed(String oldName, String newName);
}
