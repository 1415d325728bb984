/*
 * Turns a DeviceInfo into the text and optional battery or event detail of an overview card.
 * resolveStatus dispatches on the connection state to one builder per state, and states outside
 * the four named ones get the disconnected text. Only the CONNECTED path looks at the device
 * event, and an event there takes priority over battery detail; the COORDINATED path checks for
 * casting instead. Both connected-style paths end in buildBatteryStatus, and the builders take
 * their text from string resources through the held Context.
 */
package app.core;

import android.content.Context;

import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.DeviceEventMessage;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.device.SynergyCoordinationState;
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Maps a device's connection state to the [OverviewCardStatus] of its overview card.
 *
 * Battery detail is shown only when the battery list is not empty and
 * [CarStatusParser.hasBattery] allows it.
 */
public class DeviceOverviewCardProvider implements OverviewCardStatusResolver {

    /**
     * Used only for getString calls, so it must stay usable for as long as this provider resolves
     * statuses.
     */
    public final Context context;

    public DeviceOverviewCardProvider(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public OverviewCardStatus resolveStatus(DeviceInfo deviceInfo,
                                                                 boolean flag) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        // Each branch returns a new OverviewCardStatus, and the default case covers any state not
        // listed.
        switch (deviceInfo.getDeviceConnectState()) {
            case DISCOVERED:
                return buildDiscoveredStatus(deviceInfo);
            case CONNECTED:
                return buildConnectedStatus(deviceInfo);
            case COORDINATED:
                return buildCoordinatedStatus(deviceInfo);
            case UNDISCOVERED:
                return buildUndiscoveredStatus(deviceInfo);
            default:
                return buildDefaultStatus(deviceInfo);
        }
    }

    /**
     * Build status for CONNECTED state.
     * Prefers the device event; otherwise shows the connected text with battery info when available.
     */
    public OverviewCardStatus buildConnectedStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        // A non-null event status wins, so a connected device with an event shows the event text
        // instead of battery detail.
        OverviewCardStatus eventStatus = buildEventStatus(deviceInfo);
        if (eventStatus != null) {
            return eventStatus;
        }
        String connectedText = context.getString(DeviceStrings.connectedText);
        Intrinsics.checkNotNullExpressionValue(connectedText, "getString(...)");
        return buildBatteryStatus(deviceInfo, connectedText);
    }

    /**
     * Build status for COORDINATED state.
     * Shows the casting text for CAST coordination; otherwise the connected text
     * with battery info when available.
     */
    public OverviewCardStatus buildCoordinatedStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        DeviceInfo.DeviceStatusData statusData = deviceInfo.getDeviceStatusData();
        // A null status data skips the cast check and falls through to the connected text.
        if (statusData != null
                && statusData.getSynergyCoordinationType() == SynergyCoordinationState.CAST) {
            String castingText = context.getString(DeviceStrings.castingText);
            Intrinsics.checkNotNullExpressionValue(castingText, "getString(...)");
            // Casting never shows battery detail, even when a battery list is present.
            return new OverviewCardStatus(castingText, null, false, null, null, null);
        }

        String connectedText = context.getString(DeviceStrings.connectedText);
        Intrinsics.checkNotNullExpressionValue(connectedText, "getString(...)");
        return buildBatteryStatus(deviceInfo, connectedText);
    }

    /**
     * Build status for DISCOVERED state.
     */
    public OverviewCardStatus buildDiscoveredStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        String foundNearbyText = context.getString(DeviceStrings.foundNearbyText);
        Intrinsics.checkNotNullExpressionValue(foundNearbyText, "getString(...)");
        return new OverviewCardStatus(foundNearbyText, null, false, null, null, null);
    }

    /**
     * Build status for UNDISCOVERED state.
     */
    public OverviewCardStatus buildUndiscoveredStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        String notConnectedText = context.getString(DeviceStrings.notConnectedText);
        Intrinsics.checkNotNullExpressionValue(notConnectedText, "getString(...)");
        return new OverviewCardStatus(notConnectedText, null, false, null, null, null);
    }

    /**
     * Build default status for all other states.
     */
    public OverviewCardStatus buildDefaultStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        String disconnectedText = context.getString(DeviceStrings.disconnectedText);
        Intrinsics.checkNotNullExpressionValue(disconnectedText, "getString(...)");
        return new OverviewCardStatus(disconnectedText, null, false, null, null, null);
    }

    /**
     * Build status from the device event info, or null when there is none.
     *
     * Event code 1 shows [DeviceStrings.deviceRenameSuccess] unless it is blank;
     * otherwise [DeviceEventMessage.content] is shown.
     */
    public final OverviewCardStatus buildEventStatus(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        DeviceEventMessage info = deviceInfo.getDeviceEventInfo();
        if (info == null) {
            return null;
        }

        String eventText = null;
        // Only event code 1 gets the local rename message; every other code uses the content
        // carried by the message.
        if (info.getEventCode() == 1) {
            eventText = context.getString(DeviceStrings.deviceRenameSuccess);
        }
        // If the rename resource is blank, the message content is used instead, so event code 1
        // still shows the content it carries.
        if (eventText == null || StringsKt.isBlank(eventText)) {
            eventText = info.getContent();
        }

        // The main text is always the connected text, and the event text and code go in the last
        // two arguments.
        String connectedText = context.getString(DeviceStrings.connectedText);
        Intrinsics.checkNotNullExpressionValue(connectedText, "getString(...)");
        Integer eventCode = info.getEventCode();
        return new OverviewCardStatus(connectedText, null, false, null, eventText, eventCode);
    }

    public final OverviewCardStatus buildBatteryStatus(DeviceInfo deviceInfo, String fallbackText) {
        // 检查电池列表
        List<BatteryInfo> rawBatteryList = deviceInfo.getBatteryList();
        boolean hasBatteryInfo = !rawBatteryList.isEmpty();

        // The && short-circuits, so CarStatusParser.hasBattery is consulted only for a non-empty
        // list. Example: two battery entries and hasBattery true give the variant with true and
        // the list; an empty list gives the plain variant without calling it.
        if (hasBatteryInfo && CarStatusParser.hasBattery(deviceInfo)) {
            return new OverviewCardStatus(fallbackText, null, true,
                    rawBatteryList, null, null);
        }
        return new OverviewCardStatus(fallbackText, null, false, null, null, null);
    }
}
