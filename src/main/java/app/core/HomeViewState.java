/*
 * Immutable snapshot of device card data with total and visible counts plus no-network and empty
 * flags, compared, hashed and printed by value.
 */
package app.core;

import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class HomeViewState {

    public final List<QuickCardDeviceData> devices;
    public final int totalDeviceCount;
    public final int visibleDeviceCount;
    public final boolean isNoNetwork;
    public final boolean isEmpty;

    public HomeViewState(List<QuickCardDeviceData> device, int totalDeviceCount, int visibleDeviceCount, boolean isNoNetwork, boolean isEmpty) {
        // Only the list is null-checked; the counts and flags are not checked against the list or
        // each other, and the list reference is stored as given.
        Intrinsics.checkNotNullParameter(device, "devices");
        this.devices = device;
        this.totalDeviceCount = totalDeviceCount;
        this.visibleDeviceCount = visibleDeviceCount;
        this.isNoNetwork = isNoNetwork;
        this.isEmpty = isEmpty;
    }

    public final List<QuickCardDeviceData> getDevices() {
        return this.devices;
    }

    public final int getTotalDeviceCount() {
        return this.totalDeviceCount;
    }

    public final int getVisibleDeviceCount() {
        return this.visibleDeviceCount;
    }

    public final boolean isEmpty() {
        return this.isEmpty;
    }

    public final boolean isNoNetwork() {
        return this.isNoNetwork;
    }

    public String toString() {
        return "HomeViewState(devices=" + this.devices + ", totalDeviceCount=" + this.totalDeviceCount + ", visibleDeviceCount=" + this.visibleDeviceCount + ", isNoNetwork=" + this.isNoNetwork + ", isEmpty=" + this.isEmpty + ")";
    }

    public int hashCode() {
        // Folds the five fields in declaration order with multiplier 31, the same fields equals
        // compares, so equal states hash alike.
        int iHashCode = this.devices.hashCode();
        return (((((((iHashCode * 31) + Integer.hashCode(this.totalDeviceCount)) * 31) + Integer.hashCode(this.visibleDeviceCount)) * 31) + Boolean.hashCode(this.isNoNetwork)) * 31) + Boolean.hashCode(this.isEmpty);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null.
        if (!(other instanceof HomeViewState)) {
            return false;
        }
        HomeViewState homeViewState = (HomeViewState) other;
        // The device lists are compared with the list's own equals, so states holding equal lists
        // in the same order match.
        return Intrinsics.areEqual(this.devices, homeViewState.devices) && this.totalDeviceCount == homeViewState.totalDeviceCount && this.visibleDeviceCount == homeViewState.visibleDeviceCount && this.isNoNetwork == homeViewState.isNoNetwork && this.isEmpty == homeViewState.isEmpty;
    }
}
