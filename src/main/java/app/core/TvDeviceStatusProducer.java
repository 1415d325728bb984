/*
 * Builds DeviceStatus values for TV devices by overriding the connecting, offline and coordination
 * states of the default producer. Each method checks that deviceInfo is non-null, loads a
 * localized string from the context and makes it the only filled field of a new DeviceStatus. The
 * coordination case chooses between a casting label and a coordinating label by the device's
 * synergy coordination type.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState;
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus;

public final class TvDeviceStatusProducer extends DefaultDeviceStatusProducer {
    public final Context context;

    public TvDeviceStatusProducer(Context context) {
        super(context);
        // The context is kept here as well as passed to the superclass, because the string lookups
        // below use it.
        this.context = context;
    }

    @Override
    public DeviceStatus getConnectingStatus(DeviceInfo deviceInfo) {
        // A null deviceInfo throws here, before any string is loaded.
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        String string = this.context.getString(StringRes.status_connecting);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Only the text is supplied; the other status fields stay empty.
        return new DeviceStatus(string, null, null, null);
    }

    @Override
    public DeviceStatus getOfflineStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        String string = this.context.getString(StringRes.status_offline);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return new DeviceStatus(string, null, null, null);
    }

    @Override
    public DeviceStatus getCoordinationStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        DeviceInfo.DeviceStatusData deviceStatusData = deviceInfo.getDeviceStatusData();
        // When status data is missing, the compared value is null, which never equals CAST, so
        // such devices get the coordinating label. Only a CAST type gives the casting label.
        if (SynergyCoordinationState.CAST == (deviceStatusData != null ? deviceStatusData.getSynergyCoordinationType() : null)) {
            String string = this.context.getString(StringRes.status_casting);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return new DeviceStatus(string, null, null, null);
        }
        String string2 = this.context.getString(StringRes.status_coordinating);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        return new DeviceStatus(string2, null, null, null);
    }
}
