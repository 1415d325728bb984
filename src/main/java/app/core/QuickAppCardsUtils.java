/*
 * Turns card clicks into activity launches and reads card identity from launch intents. The bind
 * handler picks a settings screen by card service type and passes the widget code under
 * CARD_SESSION, which getWidgetCodeFromIntent reads back; when that is empty, it builds a
 * cardType&cardId&hostId string through getExtraAsString. navigateToDeviceDetailsPanel sends an
 * implicit detail-panel intent to the device's own app package. The two click handlers log launch
 * failures instead of throwing them.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.heytap.mydevices.common.BaseApplication;
import com.oplus.mydevices.deviceui.devicecard.DeviceCardHomeActivity;
import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.DeviceType;
import com.oplus.mydevices.quickapp.devicepreview.packcard.DevicePackCardSettingActivity;
import com.oplus.mydevices.quickapp.devicepreview.singlecard.DeviceSingleCardSettingActivity;
import com.oplus.mydevices.quickapp.utils.CardServiceType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Utility class for QuickApp Cards
 * 
 * 卡片工具类
 * 这个类为使用 QuickApp 卡片系统提供工具函数
 */
public final class QuickAppCardsUtils {

    /**
     * 设计模式 - 单例
     */
    public static final QuickAppCardsUtils instance = new QuickAppCardsUtils();

    /**
     * 卡片点击 - 跳转到设置页
     */
    public static final void clickToBindDeviceActivity(String widgetCode, CardServiceType cardServiceType) {
        // Both checks run before the try, so a null argument throws to the caller instead of being
        // logged.
        Intrinsics.checkNotNullParameter(widgetCode, "widgetCode");
        Intrinsics.checkNotNullParameter(cardServiceType, "cardServiceType");
        
        try {
            Logger2.forest.debugWithTag("QuickAppCardsUtils", "clickToBindDeviceActivity: widgetCode:" + widgetCode + ", cardServiceType:" + cardServiceType.name());
            Context context = BaseApplication.INSTANCE.getContext();
            Intent intent;
            
            switch (cardServiceType) {
                // Unknown returns early with only a debug log, so no activity starts and nothing
                // reaches the catch block.
                case Unknown:
                    Logger2.forest.debugWithTag("QuickAppCardsUtils", "Unknown card service type");
                    return;
                case DevicePackCard:
                    intent = new Intent(context, DevicePackCardSettingActivity.class);
                    break;
                // Lock cards and single cards share the single-card settings screen; only pack
                // cards get their own screen.
                case DeviceLockCard:
                    intent = new Intent(context, DeviceSingleCardSettingActivity.class);
                    break;
                case DeviceSingleCard:
                    intent = new Intent(context, DeviceSingleCardSettingActivity.class);
                    break;
                // This throw happens inside the try, so an unmatched type ends as a logged error
                // rather than a crash.
                default:
                    throw new NoWhenBranchMatchedException();
            }
            
            // NEW_TASK lets the launch work from a context that is not an Activity, which the
            // shared context here may be.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget code travels under CARD_SESSION, the same key getWidgetCodeFromIntent
            // reads first.
            intent.putExtra("CARD_SESSION", widgetCode);
            ComponentUtils.handleControlCenterApp(context);
            ComponentUtils.startActivitySafe(context, intent);
        } catch (Exception e) {
            // Any exception, including one from the launch itself, is swallowed here, and callers
            // get no sign that nothing opened.
            Logger2.forest.logError("QuickAppCardsUtils", "Failed to start bind device activity: " + e.getMessage());
        }
    }

    /**
     * 卡片点击 - 跳转到主页
     */
    public static final void clickToHome() {
        try {
            Logger2.forest.debugWithTag("QuickAppCardsUtils", "click to home to add device.");
            Context context = BaseApplication.INSTANCE.getContext();
            Intent intent = new Intent(context, DeviceCardHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentUtils.handleControlCenterApp(context);
            ComponentUtils.startActivitySafe(context, intent);
        } catch (Exception e) {
            Logger2.forest.logError("QuickAppCardsUtils", "Failed to start home activity: " + e.getMessage());
        }
    }

    /**
     * 解析 intent extras 中的 value ，并将 value 转换为 string
     * 
     * @param key extras 对应的 key
     * @return 无法识别的值返回 "0"
     */
    public static final String getExtraAsString(Intent currentIntent, String key) {
        // Only Integer, Long and String values are accepted. Anything else, a missing key or null
        // extras yields "0", so the result is never null. For example, an Integer 12 gives "12",
        // while a Boolean logs a warning and gives "0".
        String result;
        BaseBundle extras = currentIntent.getExtras();
        
        Object value = (extras != null) ? extras.get(key) : null;
        
        if (value instanceof Integer || value instanceof Long) {
            result = value.toString();
        } else if (value instanceof String) {
            result = (String) value;
        } else {
            if (value != null) {
                Logger2.forest.logWarn("QuickAppCardsUtils", "Unexpected extra type for key=" + key + ": " + Reflection.getOrCreateKotlinClass(value.getClass()).getSimpleName());
            }
            result = "0";
        }
        
        return result;
    }

    /**
     * 从 Intent 中获取 widgetCode
     * 
     * 1. 从 CARD_SESSION 字段获取
     * 2. 为空时从 cardType, cardId, hostId 构造
     * 
     * @return widgetCode 字符串
     */
    public static final String getWidgetCodeFromIntent(Intent currentIntent) {
        Intrinsics.checkNotNullParameter(currentIntent, "currentIntent");
        
        // 优先从 CARD_SESSION 字段获取
        String cardSession = currentIntent.getStringExtra("CARD_SESSION");
        // A null CARD_SESSION becomes the empty string, so the single isEmpty check covers both
        // absence and an empty value. With no session, cardType=3 (Integer), cardId=7 (Long) and
        // no hostId, the result is "3&7&0".
        if (cardSession == null) {
            cardSession = "";
        }
        
        if (TextUtils.isEmpty(cardSession)) {
            // 从 cardType, cardId, hostId 构造
            String cardType = getExtraAsString(currentIntent, "cardType");
            String cardId = getExtraAsString(currentIntent, "cardId");
            String hostId = getExtraAsString(currentIntent, "hostId");
            // No part can be null because getExtraAsString falls back to "0", so an intent with
            // none of the three extras gives "0&0&0".
            cardSession = cardType + "&" + cardId + "&" + hostId;
        }
        
        Logger2.forest.debugWithTag("QuickAppCardsUtils", "getWidgetCodeFromIntent() : cardSession");
        return cardSession;
    }

    /**
     * 跳转到设备详情面板
     * 
     * @param context 上下文
     * @param device 设备对象
     */
    public static final void navigateToDeviceDetailsPanel(Context context, Device device) {
        // A null context or device only logs and returns; nothing is launched and no exception is
        // thrown.
        if (context == null) {
            Logger2.forest.infoWithTag("QuickAppCardsUtils", "navigateToDeviceDetailsPanel: context is null");
            return;
        }
        if (device == null) {
            Logger2.forest.infoWithTag("QuickAppCardsUtils", "navigateToDeviceDetailsPanel: device is null");
            return;
        }

        // OpSynergy 设备只记录日志，不发起跳转
        if (device.isSynergyDevice()) {
            Logger2.forest.logWarn("QuickAppCardsUtils", "navigateToDeviceDetailsPanel: to OpSynergy detail panel");
            return;
        }

        // 构建详情面板 Intent
        Intent intent = new Intent("com.oplus.mydevices.ACTION_DEVICE_DETAILED_PANEL");
        // setPackage confines the implicit action to the device's app package, so only that app
        // can answer it.
        intent.setPackage(device.getDeviceAppPackage());
        // CLEAR_TASK takes effect only together with NEW_TASK, and it clears any existing task of
        // the target before the target starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("device_id", device.getMyDeviceId());
        intent.putExtra("model_id", device.getDeviceIconId());
        intent.putExtra("device_title", device.getDeviceName());
        intent.putExtra("device_mac_info", device.getMacAddress());

        // 蓝牙设备传递连接状态和次要类型
        if (device.getDeviceType() == DeviceType.BTDEVICE 
                || device.getDeviceType() == DeviceType.BT_AIRPODS) {
            // Connect state and secondary type are sent only for BTDEVICE and BT_AIRPODS, so
            // receivers of other device types see no such extras.
            int connectState = connectStateToInt(device.getDeviceConnectState());
            intent.putExtra("device_connect_state", connectState);
            intent.putExtra("device_secondary_type", device.getSecondaryType());
        }

        intent.putExtra("device_type", device.getDeviceType().getTypeName());
        intent.putExtra("mask", device.getDeviceMask());

        // Unlike the click handlers, this method has no try, so an exception from any call above
        // reaches the caller.
        ComponentUtils.startActivitySafe(context, intent);
        Logger2.forest.debugWithTag("QuickAppCardsUtils", "navigateToDeviceDetailsPanel: deviceId=" + device.getDeviceType() + " ");
    }

    /**
     * 将连接状态枚举转换为 int 值
     */
    public static final int connectStateToInt(ConnectState state) {
        // Maps CONNECTED to 2, CONNECTING to 1 and DISCONNECTING to 3, and every other constant to
        // 0. A null state makes the enum switch throw NullPointerException.
        switch (state) {
            case CONNECTED: return 2;
            case CONNECTING: return 1;
            case DISCONNECTING: return 3;
            default: return 0;
        }
    }
}
