/*
 * Converts between the compat DeviceModel, the app.core Device and DeviceInfo entities, and picks
 * a battery entry from a Device. toDeviceInfo works out the connection state, feature bits, model
 * id and prefix, shortcuts and status data from a DeviceModel, putting defaults in place of nulls.
 * toDeviceModel goes the other way from a Device and puts its connected flag both in a new
 * Connection and in the model's own state. The functions share no state, but toDeviceInfo writes
 * the icon back into a headset model it is given.
 */
package com.oplus.mydevices.domain.entities.device;

import app.core.CollectionUtils;
import app.core.Device;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.oplus.mydevices.domain.entities.compat.DeviceModel;
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu;
import com.oplus.mydevices.domain.entities.compat.ShortcutMenuKt;
import com.oplus.mydevices.domain.entities.compat.UseState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DeviceInfoKt {

    /**
     * Builds a DeviceInfo tagged DEVICE_APP from a DeviceModel. Missing name, icon URL, model id,
     * prefix and data become empty strings, a missing type becomes OTHER, missing lists become
     * empty lists and a missing coordination state becomes DEFAULT.
     */
    public static final DeviceInfo toDeviceInfo(DeviceModel deviceModel) {
        int audioConnectFlag;
        boolean isConnected;
        ConnectState connectState;
        Intrinsics.checkNotNullParameter(deviceModel, "<this>");
        boolean isSupportAudioConnect = deviceModel.getMIsSupportAudioConnect();
        if (isSupportAudioConnect) {
            audioConnectFlag = 1;
        } else {
            audioConnectFlag = 0;
        }
        // Capability flags are ORed into the model's own feature bits: audio connect 1, multi
        // connect 2, noise canceling 4. Example: audio and noise canceling set, with getFeature()
        // returning 8, gives 1 | 4 | 8 = 13.
        int feature = audioConnectFlag | 0 | (deviceModel.getMIsSupportMultiConnect() ? 2 : 0) | (deviceModel.isSupportNoiseCanceling() ? 4 : 0) | deviceModel.getFeature();
        // Mutates the caller's model. It must run before getMDeviceIcon is read for the card data
        // below, so a headset card gets icon -1.
        if (deviceModel.getType() == DeviceType.HEADSET) {
            deviceModel.setMDeviceIcon(-1);
        }
        // With a Connection object, CONNECTED or COORDINATED both count as connected; without one,
        // the model's own state CONNECTED is checked instead.
        if (deviceModel.getConnection() != null) {
            DeviceModel.Connection connection = deviceModel.getConnection();
            if ((connection != null ? connection.getConnectState() : null) == ConnectState.CONNECTED) {
                isConnected = true;
            } else {
                DeviceModel.Connection coordinatedConnection = deviceModel.getConnection();
                isConnected = (coordinatedConnection != null ? coordinatedConnection.getConnectState() : null) == ConnectState.COORDINATED;
            }
        } else if (deviceModel.getMConnectState() == ConnectState.CONNECTED) {
            isConnected = true;
        } else {
            DeviceModel.Connection connection = deviceModel.getConnection();
            isConnected = (connection != null ? connection.getConnectState() : null) == ConnectState.COORDINATED;
        }
        // The reported state is the connection's, then the model's own, then DISCONNECTED, so it
        // can be COORDINATED while isConnected is true.
        DeviceModel.Connection stateConnection = deviceModel.getConnection();
        if (stateConnection != null) {
            connectState = stateConnection.getConnectState();
        } else {
            connectState = null;
        }
        if (connectState == null) {
            connectState = deviceModel.getMConnectState();
        }
        if (connectState == null) {
            connectState = ConnectState.DISCONNECTED;
        }
        // Prefer the model id, fall back to the icon URL when it is blank
        String modelId = deviceModel.getModelId();
        if (modelId != null && !StringsKt.isBlank(modelId)) {
            modelId = deviceModel.getModelId();
        } else {
            String iconUrlCandidate = deviceModel.getIconUrl();
            if (iconUrlCandidate != null && !StringsKt.isBlank(iconUrlCandidate)) {
                modelId = deviceModel.getIconUrl();
            } else {
                // When both are blank the result is an empty string, not null.
                modelId = "";
            }
        }
        String deviceId = deviceModel.getDeviceId();
        String name = deviceModel.getName();
        if (name == null) {
            name = "";
        }
        String macAddress = deviceModel.getMacAddress();
        String fullModelId = deviceModel.getModelId();
        String modelPrefix = null;
        if (fullModelId != null) {
            // The prefix is the text before the first "&" of the raw model id: "ABC&01" gives
            // "ABC", and an id without "&" is kept whole. It ignores the icon-URL fallback, so a
            // model with no id gets an empty prefix.
            List<String> parts = StringsKt.split(fullModelId, new String[]{"&"}, false, 0);
            if (parts != null) {
                modelPrefix = parts.get(0);
            }
        }
        if (modelPrefix == null) {
            modelPrefix = "";
        }
        DeviceType deviceType = deviceModel.getType();
        if (deviceType == null) {
            deviceType = DeviceType.OTHER;
        }
        Integer deviceSecondaryType = deviceModel.getDeviceSecondaryType();
        DeviceEventMessage deviceEventMessage = deviceModel.getDeviceEventMessage();
        int linkageVersion = deviceModel.getLinkageVersion();
        boolean autoSwitch = deviceModel.getAutoSwitch();
        int connectProtocol = deviceModel.getConnectProtocol();
        // Every DeviceInfo built here is tagged DEVICE_APP, whose SourceType priority is 10.
        SourceType sourceType = SourceType.DEVICE_APP;
        List<ShortcutMenu> shortcuts = deviceModel.getShortcuts();
        List shortcutList;
        if (shortcuts != null) {
            Iterable<ShortcutMenu> iterable = shortcuts;
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
            // Each menu is converted with the device type, falling back to OTHER, so the
            // conversion never receives a null type.
            for (ShortcutMenu shortcutMenu : iterable) {
                DeviceType shortcutType = deviceModel.getType();
                if (shortcutType == null) {
                    shortcutType = DeviceType.OTHER;
                }
                arrayList.add(ShortcutMenuKt.toShortcut(shortcutMenu, shortcutType));
            }
            shortcutList = arrayList;
        } else {
            shortcutList = CollectionUtils.emptyList();
        }
        int cardStyle = deviceModel.getCardStyle();
        int mDeviceIcon = deviceModel.getMDeviceIcon();
        // The card keeps the unconverted ShortcutMenu list, while shortcutList above holds the
        // converted entries; a missing list becomes empty.
        List<ShortcutMenu> cardShortcuts = deviceModel.getShortcuts();
        if (cardShortcuts != null) {
            cardShortcuts = CollectionUtils.toList(cardShortcuts);
        }
        if (cardShortcuts == null) {
            cardShortcuts = CollectionUtils.emptyList();
        }
        DeviceInfo.CardData cardData = new DeviceInfo.CardData(cardStyle, mDeviceIcon, cardShortcuts);
        // iconUrl is defaulted to an empty string, while rawIconUrl is passed on as returned,
        // possibly null.
        String iconUrl = deviceModel.getIconUrl();
        if (iconUrl == null) {
            iconUrl = "";
        }
        String rawIconUrl = deviceModel.getIconUrl();
        if (modelId == null) {
            modelId = "";
        }
        int status = deviceModel.getStatus();
        String data = deviceModel.getData();
        if (data == null) {
            data = "";
        }
        long timestamp = deviceModel.getTimestamp();
        boolean isActive = deviceModel.isActive();
        UseState useState = deviceModel.getUseState();
        long versionCode = deviceModel.getVersionCode();
        List<BatteryInfo> batteryInfoList = deviceModel.getBatteryInfoList();
        if (batteryInfoList == null) {
            batteryInfoList = CollectionUtils.emptyList();
        }
        DeviceModel.Connection statusConnection = deviceModel.getConnection();
        SynergyCoordinationState coordinationState;
        if (statusConnection == null || (coordinationState = statusConnection.getCoordinationState()) == null) {
            coordinationState = SynergyCoordinationState.DEFAULT;
        }
        // The status data carries the version, battery list, active flag, use state, coordination
        // state, status code, timestamp and data string; the other positional arguments are fixed
        // nulls, zeros and false.
        return new DeviceInfo(deviceId, name, iconUrl, rawIconUrl, modelId, modelPrefix, null, macAddress, null, null, isConnected, false, connectState, 0L, 0L, false, null, null, null, null, null, null, null, 0, null, null, null, shortcutList, new DeviceInfo.DeviceStatusData(versionCode, "", batteryInfoList, isActive, useState, coordinationState, null, status, timestamp, data), null, -1, linkageVersion, feature, autoSwitch, connectProtocol, deviceType, sourceType, cardData, deviceSecondaryType, deviceEventMessage, false);
    }

    /**
     * Builds a DeviceModel from a Device. The connected flag becomes CONNECTED or DISCONNECTED and
     * is stored both in a new Connection and in the model's own state, so toDeviceInfo gets the
     * same value whichever it reads first. Use state comes from the status data when present;
     * fields not taken from the Device are null, 0 or false.
     */
    public static final DeviceModel toDeviceModel(Device device) {
        UseState useState;
        Intrinsics.checkNotNullParameter(device, "<this>");
        ConnectState connectState = device.isConnected() ? ConnectState.CONNECTED : ConnectState.DISCONNECTED;
        String myDeviceId = device.getMyDeviceId();
        String macAddress = device.getMacAddress();
        boolean isSupportDeviceLinkage = device.isSupportDeviceLinkage();
        boolean isSupportMultiConnect = device.isSupportMultiConnect();
        DeviceType deviceType = device.getDeviceType();
        String deviceModelId = device.getDeviceModelId();
        String deviceName = device.getDeviceName();
        int connectProtocol = device.getConnectProtocol();
        DeviceModel.Connection connection = new DeviceModel.Connection(connectState, 0L, 0L, null);
        boolean isActive = device.isActive();
        DeviceInfo.DeviceStatusData statusData = device.getStatusData();
        if (statusData != null) {
            useState = statusData.getUseState();
        } else {
            useState = null;
        }
        int status = device.getStatus();
        int feature = device.getFeature();
        int linkageVersion = device.getLinkageVersion();
        boolean autoSwitch = device.getAutoSwitch();
        return new DeviceModel(myDeviceId, macAddress, deviceModelId, deviceName, deviceType, connection, null, isActive, status, 0L, null, feature, 0L, connectProtocol, null, null, null, 0, null, null, useState, connectState, 0, isSupportDeviceLinkage, isSupportMultiConnect, false, linkageVersion, autoSwitch, false);
    }

    /**
     * Returns null when the Device has no batteries and returns the sole entry when there is one,
     * even a charging box. Otherwise it keeps the non-box entries and returns
     * CollectionUtils.elementOrNull of them.
     */
    public static final BatteryInfo getMinimumBattery(Device device) {
        Intrinsics.checkNotNullParameter(device, "<this>");
        List<BatteryInfo> batteryList = device.getBatteryList();
        if (batteryList.isEmpty()) {
            return null;
        }
        if (batteryList.size() == 1) {
            return CollectionUtils.first(batteryList);
        }
        Iterable iterable = batteryList;
        Collection nonBoxBatteries = new ArrayList();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (((BatteryInfo) next).getBatteryType() != BatteryType.BOX) {
                nonBoxBatteries.add(next);
            }
        }
        // Scans for a charging box entry; the result is not used
        Iterator boxScan = iterable.iterator();
        while (boxScan.hasNext() && ((BatteryInfo) boxScan.next()).getBatteryType() != BatteryType.BOX) {
        }
        return (BatteryInfo) CollectionUtils.elementOrNull(nonBoxBatteries);
    }
}
