/*
 * Builds click actions for device cards as entities from the smart-engine helper library.
 * Content-provider clicks all begin from createBaseClick, which sets the card provider URI, a host
 * placeholder, the card spec and optionally a device id. Each public variant then names a
 * different provider method. Activity-start clicks open a device detail page or panel, the card
 * home activity, or a smart-home app view. Strings such as "${host}" are ordinary Java literals,
 * since Java does not expand ${...}, so they are passed on as written.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.heytap.mydevices.common.BaseApplication;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.model.CardSpec;
import com.oplus.smartenginehelper.entity.ClickEntity;
import com.oplus.smartenginehelper.entity.ContentProviderClickEntity;
import com.oplus.smartenginehelper.entity.StartActivityClickEntity;

public abstract class ClickEntityFactory {

    /**
     * Base click plus the bind-card method; device may be null, in which case no device id is
     * added.
     */
    public static final ContentProviderClickEntity createBindCardClick(CardSpec cardSpec, Device device) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        ContentProviderClickEntity createBaseClick = createBaseClick(cardSpec, device);
        createBaseClick.setMethod("com.oplus.mydevices.clickBindCard");
        return createBaseClick;
    }

    public static final ContentProviderClickEntity createRemoteCardClick(CardSpec cardSpec, Device device) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        ContentProviderClickEntity createBaseClick = createBaseClick(cardSpec, device);
        createBaseClick.setMethod("com.oplus.mydevices.clickRemoteCard");
        return createBaseClick;
    }

    /**
     * When the bit worth 2 is set in mask, device is replaced by null before delegating; the last
     * argument is never read. For example, mask 2 gives a remote-card click without a device id.
     */
    public static ContentProviderClickEntity createRemoteCardClick$default(CardSpec cardSpec, Device device, int mask, Object unused) {
        if ((mask & 2) != 0) {
            device = null;
        }
        return createRemoteCardClick(cardSpec, device);
    }

    public static final StartActivityClickEntity createDeviceDetailClick(Device card) {
        Intrinsics.checkNotNullParameter(card, "card");
        StartActivityClickEntity createSmartHomeClick;

        // The smart-home route is taken only when the device reports support and the installed app
        // version check passes; otherwise an explicit detail intent for the device's own app
        // package is built.
        if (card.isSupportSmartHomeDevice() && AppUtils.isSmartHomeVersionSupported(BaseApplication.INSTANCE.getContext())) {
            createSmartHomeClick = createSmartHomeClick(card);
        } else {
            createSmartHomeClick = new StartActivityClickEntity();
            // The match is case-sensitive because ignoreCase is false. A product id "A12" picks
            // the panel action, while "a12" or "B7" picks the page action.
            createSmartHomeClick.setAction(StringsKt.contains(card.getDeviceProductId(), "A", false) ? "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL" : "com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE");
            createSmartHomeClick.setPackageName(card.getDeviceAppPackage());
            // Same launch flag value as createDeviceDetailPageClick uses, so both detail routes
            // start the activity the same way.
            createSmartHomeClick.addFlag(805339136);
            createSmartHomeClick.setParams("device_id", card.getMyDeviceId());
            createSmartHomeClick.setParams("model_id", card.getDeviceIconId());
            createSmartHomeClick.setParams("device_title", card.getDeviceName());
            createSmartHomeClick.setParams("device_mac_info", card.getMacAddress());
        }
        return createSmartHomeClick;
    }

    public static final ContentProviderClickEntity createCardSettingClick(CardSpec cardSpec) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        ContentProviderClickEntity createBaseClick = createBaseClick(cardSpec, null);
        createBaseClick.setMethod("com.oplus.mydevices.clickCardSetting");
        // The widget code is sent as the literal placeholder text; no device is passed, so no
        // device id parameter appears.
        createBaseClick.setParams("key_widget_code", "${widgetCode}");
        return createBaseClick;
    }

    /**
     * Builds the same parameters as the fallback branch of createDeviceDetailClick, but always
     * uses the detail-page action and the package the caller names instead of the device's app
     * package.
     */
    public static final StartActivityClickEntity createDeviceDetailPageClick(String devicePackageName, Device deviceInfo) {
        Intrinsics.checkNotNullParameter(devicePackageName, "devicePackageName");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        StartActivityClickEntity startActivityClickEntity = new StartActivityClickEntity();
        startActivityClickEntity.setPackageName(devicePackageName);
        startActivityClickEntity.setAction("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PAGE");
        startActivityClickEntity.addFlag(805339136);
        startActivityClickEntity.setParams("device_id", deviceInfo.getMyDeviceId());
        startActivityClickEntity.setParams("model_id", deviceInfo.getDeviceIconId());
        startActivityClickEntity.setParams("device_title", deviceInfo.getDeviceName());
        startActivityClickEntity.setParams("device_mac_info", deviceInfo.getMacAddress());
        return startActivityClickEntity;
    }

    /**
     * Takes no card data. It opens the card home activity in the current package and sends "2" as
     * the entry-source parameter.
     */
    public static final ClickEntity createCardHomeClick() {
        StartActivityClickEntity startActivityClickEntity = new StartActivityClickEntity();
        startActivityClickEntity.setAction("com.oplus.mydevices.ACTION_DEVICE_CARD_HOME_ACTIVITY");
        startActivityClickEntity.setPackageName(AppUtils.getCurrentPackageName());
        startActivityClickEntity.setParams("event_enter_from", "2");
        return startActivityClickEntity;
    }

    /**
     * Shared starting point for every content-provider click here. The spec is sent as text
     * through String.valueOf, and the device id is added only for a non-null device. Callers set
     * the method name afterwards.
     */
    public static final ContentProviderClickEntity createBaseClick(CardSpec cardSpec, Device device) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        ContentProviderClickEntity contentProviderClickEntity = new ContentProviderClickEntity();
        contentProviderClickEntity.setUri("content://com.oplus.mydevices.authority.launcher_cards");
        contentProviderClickEntity.setParams("com.oplus.cardparser.params.host", "${host}");
        contentProviderClickEntity.setParams("com.oplus.cardparser.params.cardSpec", String.valueOf(cardSpec.getSpec()));
        if (device != null) {
            contentProviderClickEntity.setParams("com.oplus.cardparser.params.deviceId", device.getMyDeviceId());
        }
        return contentProviderClickEntity;
    }

    public static final StartActivityClickEntity createSmartHomeClick(Device device) {
        Intrinsics.checkNotNullParameter(device, "device");
        // The device must actually be a DeviceInfo; any other Device implementation makes this
        // cast throw ClassCastException.
        DeviceInfo deviceInfo = (DeviceInfo) device;
        StartActivityClickEntity startActivityClickEntity = new StartActivityClickEntity();
        startActivityClickEntity.setAction("android.intent.action.VIEW");

        String detailUri = deviceInfo.getDetailUri();
        // A null detail URI leaves the data field unset, so the VIEW intent then relies only on
        // the package name.
        if (detailUri != null) {
            startActivityClickEntity.setData(detailUri);
        }
        startActivityClickEntity.setPackageName("com.heytap.smarthome");
        startActivityClickEntity.addFlag(268468224);
        startActivityClickEntity.setParams("card_jump_location", "${host}");
        startActivityClickEntity.setParams("jump_bridge_from_where", "8009");

        // The version code is converted to text, because parameters are string pairs.
        startActivityClickEntity.setParams("center_controller_version", String.valueOf(AppUtils.getMyDevicesVersionCode(BaseApplication.INSTANCE.getContext())));
        return startActivityClickEntity;
    }

    /**
     * Unlike the bind and remote-card clicks, a device is required, so the device id parameter is
     * always present.
     */
    public static final ContentProviderClickEntity createJumpClick(CardSpec cardSpec, Device device) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        Intrinsics.checkNotNullParameter(device, "device");
        ContentProviderClickEntity createBaseClick = createBaseClick(cardSpec, device);
        createBaseClick.setMethod("com.oplus.cardparser.op.JUMP");
        return createBaseClick;
    }

    /**
     * Same base as createJumpClick, including the required device, but names the start-panel
     * method.
     */
    public static final ContentProviderClickEntity createStartPanelClick(CardSpec cardSpec, Device device) {
        Intrinsics.checkNotNullParameter(cardSpec, "cardSpec");
        Intrinsics.checkNotNullParameter(device, "device");
        ContentProviderClickEntity createBaseClick = createBaseClick(cardSpec, device);
        createBaseClick.setMethod("com.oplus.mydevices.startPanel");
        return createBaseClick;
    }

}
