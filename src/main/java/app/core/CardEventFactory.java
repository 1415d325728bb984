/*
 * Builds the click-event lists that launch or route a device card, with a different shape for each
 * kind of device. getClickEvents checks for smart-home devices first, then synergy devices, and
 * otherwise builds normal events. The normal and smart-home lists both end with the same provider
 * event from buildBindCardEvent, while the synergy list holds only a provider jump event. getItems
 * returns one fixed activity event that opens the card home screen. The detail action depends on
 * whether the injected config reports a detail panel for the device's app package.
 */
package app.core;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.oplus.mydevices.domain.entities.model.CardHost;
import com.oplus.mydevices.domain.entities.model.CardSpec;
import com.oplus.mydevices.domain.entities.plugin.ClickEvent;
import com.oplus.mydevices.domain.entities.plugin.ClickParam;
import com.oplus.mydevices.domain.entities.plugin.ParamFormat;

import java.util.List;

public final class CardEventFactory implements ClickEventProducer {
    public final Context context;
    public final DeviceAppConfigManagerApi deviceAppConfig;

    public CardEventFactory(Context context, DeviceAppConfigManagerApi deviceAppConfig) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(deviceAppConfig, "deviceAppConfig");
        this.context = context;
        this.deviceAppConfig = deviceAppConfig;
    }

    @Override
    public List getItems() {
        return CollectionUtils.singletonList(new ClickEvent("activity", "com.heytap.mydevices", "com.oplus.mydevices.ACTION_DEVICE_CARD_HOME_ACTIVITY", 805306368, "", "", "", CollectionUtils.singletonList(new ClickParam("event_enter_from", "1", ParamFormat.STRING))));
    }

    @Override
    public List getClickEvents(Device device) {
        Intrinsics.checkNotNullParameter(device, "device");
        // Order matters: a device that is both smart-home and synergy gets smart-home events.
        if (device.isSupportSmartHomeDevice()) {
            return buildSmartHomeEvents(device);
        }
        return device.isSynergyDevice() ? buildSynergyEvents(device) : buildNormalEvents(device);
    }

    public final List buildNormalEvents(Device device) {
        // Returns two events. The first is an activity launch that carries the device id, icon id,
        // name, MAC, type name, secondary type and mask as parameters. The second is the bind-card
        // provider event. Numeric values are turned into strings but tagged INT.
        return CollectionUtils.listOf(new ClickEvent[]{new ClickEvent("activity", device.getDeviceAppPackage(), getDetailAction(device), getEventFlags(), "", "", "", CollectionUtils.listOf(new ClickParam[]{new ClickParam("device_id", device.getMyDeviceId(), ParamFormat.STRING), new ClickParam("model_id", device.getDeviceIconId(), ParamFormat.STRING), new ClickParam("device_title", device.getDeviceName(), ParamFormat.STRING), new ClickParam("device_mac_info", device.getMacAddress(), ParamFormat.STRING), new ClickParam("device_type", device.getDeviceType().getTypeName(), ParamFormat.STRING), new ClickParam("device_secondary_type", String.valueOf(device.getSecondaryType()), ParamFormat.INT), new ClickParam("mask", String.valueOf(device.getDeviceMask()), ParamFormat.INT)})), buildBindCardEvent(device)});
    }

    public final List buildSynergyEvents(Device device) {
        // Provider events leave package and action empty and put the content URI and an operation
        // string in the sixth and seventh fields instead.
        return CollectionUtils.singletonList(new ClickEvent("provider", "", "", 0, "", "content://com.oplus.mydevices.authority.launcher_cards", "com.oplus.cardparser.op.JUMP", CollectionUtils.listOf(new ClickParam[]{new ClickParam("com.oplus.cardparser.params.host", String.valueOf(CardHost.CTRL_CENTER.getHost()), ParamFormat.INT), new ClickParam("com.oplus.cardparser.params.cardSpec", String.valueOf(CardSpec.CTRL_CENTER.getSpec()), ParamFormat.INT), new ClickParam("com.oplus.cardparser.params.deviceId", device.getMyDeviceId(), ParamFormat.STRING)})));
    }

    public final List buildSmartHomeEvents(Device device) {
        String deviceDetailUri = device.getDeviceDetailUri();
        // A null or blank detail URI yields an empty list, with no bind-card event either.
        // Otherwise the URI goes in the fifth field alongside a VIEW action, and this app's
        // version code is sent as an INT parameter.
        return (deviceDetailUri == null || StringsKt.isBlank(deviceDetailUri)) ? CollectionUtils.emptyList() : CollectionUtils.listOf(new ClickEvent[]{new ClickEvent("activity", "com.heytap.smarthome", "android.intent.action.VIEW", getEventFlags(), deviceDetailUri, "", "", CollectionUtils.listOf(new ClickParam[]{new ClickParam("card_jump_location", String.valueOf(CardHost.CTRL_CENTER.getHost()), ParamFormat.INT), new ClickParam("jump_bridge_from_where", "8009", ParamFormat.INT), new ClickParam("center_controller_version", String.valueOf(AppUtils.getMyDevicesVersionCode(this.context)), ParamFormat.INT)})), buildBindCardEvent(device)});
    }

    public final ClickEvent buildBindCardEvent(Device device) {
        return new ClickEvent("provider", "", "", 0, "", "content://com.oplus.mydevices.authority.launcher_cards", "com.oplus.mydevices.clickBindCard", CollectionUtils.listOf(new ClickParam[]{new ClickParam("com.oplus.cardparser.params.host", String.valueOf(CardHost.CTRL_CENTER.getHost()), ParamFormat.INT), new ClickParam("com.oplus.cardparser.params.cardSpec", String.valueOf(CardSpec.CTRL_CENTER.getSpec()), ParamFormat.INT), new ClickParam("com.oplus.cardparser.params.deviceId", device.getMyDeviceId(), ParamFormat.STRING)}));
    }

    public final String getDetailAction(Device device) {
        // Falls back to the detail-page action when the config reports no panel support for the
        // package.
        return this.deviceAppConfig.isDetailPanelSupported(device.getDeviceAppPackage()) ? "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL" : "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE";
    }

    /**
     * Shared by the normal and smart-home activity events. getItems passes its own separate flag
     * value.
     */
    public final int getEventFlags() {
        return 805339136;
    }
}
