/*
 * Wraps a SettingsRepositoryApi and forwards each visibility, ordering and listener call to it
 * unchanged, after a Kotlin-style null check on every argument. It keeps no state of its own, so
 * every result comes from the repository.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class DeviceVisibilityManager {

    /**
     * Only collaborator; every method reads or writes through it, so this manager's view of hidden
     * ids and order is whatever the repository holds.
     */
    public final SettingsRepositoryApi settingsRepository;

    public DeviceVisibilityManager(SettingsRepositoryApi settingsRepository) {
        // Rejects a null repository at construction, so no later method needs to check the field.
        Intrinsics.checkNotNullParameter(settingsRepository, "settingsRepository");
        this.settingsRepository = settingsRepository;
    }

    public final List<String> getHideIds() {
        return this.settingsRepository.getHideIds();
    }

    public final void setHideIds(List<String> hideIds) {
        Intrinsics.checkNotNullParameter(hideIds, "hideIds");
        this.settingsRepository.hideDevice(hideIds);
    }

    public final boolean isHidden(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        return this.settingsRepository.isHidden(deviceId);
    }

    public final void saveOrderList(List<String> deviceIds) {
        Intrinsics.checkNotNullParameter(deviceIds, "deviceIds");
        this.settingsRepository.saveOrderList(deviceIds);
    }

    /**
     * Forwards to the repository's showDevices, the counterpart of the hideDevice call made by
     * setHideIds.
     */
    public final void addShowIds(List<String> showIds) {
        Intrinsics.checkNotNullParameter(showIds, "showIds");
        this.settingsRepository.showDevices(showIds);
    }

    public final void addListener(SettingsRepositoryApi.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.settingsRepository.addListener(listener);
    }

    /**
     * Delegates to the repository's onHideDeviceIdsChanged, which replaces the hidden ids; setHideIds adds to them.
     */
    public final void replaceHideIds(List<String> hideIds) {
        Intrinsics.checkNotNullParameter(hideIds, "hideIds");
        this.settingsRepository.onHideDeviceIdsChanged(hideIds);
    }

    public final void removeSpecificOrder(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        this.settingsRepository.removeSpecificOrder(deviceId);
    }

    /**
     * Goes straight to the repository, so it only detaches a listener that was added to that same
     * repository.
     */
    public final void removeListener(SettingsRepositoryApi.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.settingsRepository.removeListener(listener);
    }
}
