/*
 * Turns a DeviceInfo plus an online flag into the OverviewCardStatus shown on a card.
 * getCardStatus settles the offline case first and then picks a path by category: table lamps,
 * lights and air conditioners go through getPowerCardStatus, cameras go through
 * getCameraCardStatus, and all other categories get the default text. Both helpers scan the
 * device's TSL list for the first item whose id equals the category's power key and map its value
 * text, where "0" or "false" means off and "1" or "true" means on. For a camera that is on, an
 * event message can replace the on text, translated through languageUsecase when a translation
 * exists.
 */
package app.core;

import android.content.Context;

import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.device.EventMessage;
import com.oplus.mydevices.domain.entities.device.TSLItem;
import com.oplus.mydevices.domain.entities.model.CategoryCode;
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Builds the overview card status of a device from its connection state and power property. */
public final class OverviewCardStatusProvider implements CardStatusSource {
    /**
     * Every status string in this class is read through this context with getString.
     */
    public final Context context;
    /**
     * Used only by getCameraCardStatus, to translate the keys built from event messages.
     */
    public final LanguageUsecase languageUsecase;

    public OverviewCardStatusProvider(Context context, LanguageUsecase languageUsecase) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(languageUsecase, "languageUsecase");
        this.context = context;
        this.languageUsecase = languageUsecase;
    }

    @Override
    public OverviewCardStatus getCardStatus(DeviceInfo deviceInfo, boolean online) {
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        // Any one of these three conditions marks the card offline, and then neither the category
        // nor the TSL values are examined; only the room name is carried over.
        if (!online || deviceInfo.getSystemTimeError() || deviceInfo.getDeviceConnectState() == ConnectState.OFF_LINE) {
            String text = this.context.getString(StringRes.statusOffline);
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
            String roomName = deviceInfo.getRoomName();
            return new OverviewCardStatus(text, roomName, false, null, null, null);
        } else {
            CategoryCode categoryCode = CategoryCode.Companion.getCategoryCode(deviceInfo.getCategoryCode());
            OverviewCardStatus status;
            // Categories not listed here never read the TSL list and always show the default text.
            switch (categoryCode) {
                case TABLE_LAMP:
                case LIGHT:
                case AIR_CONDITIONING:
                    status = this.getPowerCardStatus(deviceInfo, categoryCode);
                    break;
                case CAMERA:
                    status = this.getCameraCardStatus(deviceInfo);
                    break;
                default:
                    String text = this.context.getString(StringRes.statusDefault);
                    Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                    String roomName = deviceInfo.getRoomName();
                    status = new OverviewCardStatus(text, roomName, false, null, null, null);
            }

            return status;
        }
    }

    public final OverviewCardStatus getCameraCardStatus(DeviceInfo deviceInfo) {
        // The default status is built up front because it is the answer whenever the camera is not
        // clearly on or off: no TSL list, no power item, or a value that is not recognised.
        String defaultText = this.context.getString(StringRes.statusDefault);
        Intrinsics.checkNotNullExpressionValue(defaultText, "getString(...)");
        String roomName = deviceInfo.getRoomName();
        OverviewCardStatus defaultStatus = new OverviewCardStatus(defaultText, roomName, false, null, null, null);
        List<TSLItem> tslList = deviceInfo.getTslList();
        // A null list is treated the same as a list with no power item.
        if (tslList == null) {
            return defaultStatus;
        } else {
            Iterator<TSLItem> iterator = tslList.iterator();

            TSLItem powerItem;
            // Linear search that stops at the first item whose id equals the camera power key, so
            // later items with the same id are ignored; running off the end leaves powerItem null.
            while (true) {
                if (iterator.hasNext()) {
                    TSLItem item = iterator.next();
                    if (!Intrinsics.areEqual(item.getId(), CategoryCode.CAMERA.getPowerKey())) {
                        continue;
                    }

                    powerItem = item;
                    break;
                }

                powerItem = null;
                break;
            }

            if (powerItem == null) {
                return defaultStatus;
            } else {
                // The value is compared as exact, case-sensitive text, so a value such as "2" or
                // "ON" reaches the default case and yields the default status rather than on or
                // off.
                String value = String.valueOf(powerItem.getValue());
                String offText;
                String offRoomName;
                // "0"/"false" mean the camera is off, "1"/"true" that it is on
                switch (value.hashCode()) {
                    // Each case checks again with equals because different strings can share a
                    // hash code; a colliding string that is not the expected literal returns the
                    // default status.
                    case 48:
                        if (!value.equals("0")) {
                            return defaultStatus;
                        }

                        offText = this.context.getString(StringRes.cameraOff);
                        Intrinsics.checkNotNullExpressionValue(offText, "getString(...)");
                        offRoomName = deviceInfo.getRoomName();
                        return new OverviewCardStatus(offText, offRoomName, false, null, null, null);
                    case 49:
                        if (!value.equals("1")) {
                            return defaultStatus;
                        }
                        // The on values leave the switch here and go on to the event message check
                        // below; the off values have already returned.
                        break;
                    case 3569038:
                        if (!value.equals("true")) {
                            return defaultStatus;
                        }
                        break;
                    case 97196323:
                        if (!value.equals("false")) {
                            return defaultStatus;
                        }

                        offText = this.context.getString(StringRes.cameraOff);
                        Intrinsics.checkNotNullExpressionValue(offText, "getString(...)");
                        offRoomName = deviceInfo.getRoomName();
                        return new OverviewCardStatus(offText, offRoomName, false, null, null, null);
                    default:
                        return defaultStatus;
                }

                // Event content is consulted only once the camera is known to be on.
                EventMessage eventMessage = deviceInfo.getEventMessage();
                String content;
                if (eventMessage == null) {
                    content = null;
                } else {
                    String key = "_content";
                    // Example: service code "S1" and event code "E2" give the key "S1_E2_content".
                    // A null translation falls back to the message's own content, which may itself
                    // be null.
                    String textKey = eventMessage.getServiceCode() + "_" + eventMessage.getEventCode() + key;
                    String translated = this.languageUsecase.translate(textKey);
                    content = translated;
                    if (translated == null) {
                        content = eventMessage.getContent();
                    }
                }

                // Null, empty or whitespace-only content shows the plain camera-on text instead,
                // so an event message never produces a blank status line.
                if (content == null || StringsKt.isBlank(content)) {
                    String onText = this.context.getString(StringRes.cameraOn);
                    Intrinsics.checkNotNullExpressionValue(onText, "getString(...)");
                    String onRoomName = deviceInfo.getRoomName();
                    return new OverviewCardStatus(onText, onRoomName, false, null, null, null);
                } else {
                    String eventRoomName = deviceInfo.getRoomName();
                    // Only this branch passes 2 as the last argument; every other status built in
                    // this class passes null there.
                    return new OverviewCardStatus(content, eventRoomName, false, null, null, 2);
                }
            }
        }
    }

    public final OverviewCardStatus getPowerCardStatus(DeviceInfo deviceInfo, CategoryCode categoryCode) {
        // Uses the same default fallback and the same first-match search as the camera helper, but
        // keyed on the power key of the category passed in.
        String defaultText = this.context.getString(StringRes.statusDefault);
        Intrinsics.checkNotNullExpressionValue(defaultText, "getString(...)");
        String roomName = deviceInfo.getRoomName();
        OverviewCardStatus defaultStatus = new OverviewCardStatus(defaultText, roomName, false, null, null, null);
        List<TSLItem> tslList = deviceInfo.getTslList();
        if (tslList == null) {
            return defaultStatus;
        } else {
            Iterator<TSLItem> iterator = tslList.iterator();

            TSLItem powerItem;
            while (true) {
                if (iterator.hasNext()) {
                    TSLItem item = iterator.next();
                    if (!Intrinsics.areEqual(item.getId(), categoryCode.getPowerKey())) {
                        continue;
                    }

                    powerItem = item;
                    break;
                }

                powerItem = null;
                break;
            }

            if (powerItem == null) {
                return defaultStatus;
            } else {
                String value = String.valueOf(powerItem.getValue());
                String statusRoomName;
                // Only the BOOL value format is mapped; any other format drops to the final
                // default return, even when a power item was found.
                switch (categoryCode.getValueFormat()) {
                    case BOOL:
                        String statusText;
                        switch (value.hashCode()) {
                            case 48:
                                if (!value.equals("0")) {
                                    return defaultStatus;
                                }

                                statusText = this.context.getString(StringRes.powerOff);
                                Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                                statusRoomName = deviceInfo.getRoomName();
                                return new OverviewCardStatus(statusText, statusRoomName, false, null, null, null);
                            case 49:
                                if (!value.equals("1")) {
                                    return defaultStatus;
                                }
                                break;
                            case 3569038:
                                if (!value.equals("true")) {
                                    return defaultStatus;
                                }
                                break;
                            case 97196323:
                                if (!value.equals("false")) {
                                    return defaultStatus;
                                }

                                statusText = this.context.getString(StringRes.powerOff);
                                Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                                statusRoomName = deviceInfo.getRoomName();
                                return new OverviewCardStatus(statusText, statusRoomName, false, null, null, null);
                            default:
                                return defaultStatus;
                        }

                        // Reached only for "1" or "true"; unlike the camera path, no event message
                        // is consulted here.
                        statusText = this.context.getString(StringRes.powerOn);
                        Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                        statusRoomName = deviceInfo.getRoomName();
                        return new OverviewCardStatus(statusText, statusRoomName, false, null, null, null);
                }

                return defaultStatus;
            }
        }
    }
}
