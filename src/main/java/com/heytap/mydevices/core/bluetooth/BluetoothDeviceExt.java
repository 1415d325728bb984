/*
 * Static helpers that turn a BluetoothDevice, together with data read from
 * OplusBluetoothAdapterWrapper, into DeviceInfo records. toAirPodsDeviceInfo resolves the
 * connection state, fetches a product name and a six-slot battery array, and derives a feature
 * mask and a secondary type. It then builds battery entries, TSL status items and noise-mode
 * shortcuts from these values. toBluetoothDeviceInfo is a simpler path with a single battery level
 * and no shortcuts. Noise modes travel in two codings, converted by toNoiseModeCode and
 * toDeviceModeCode, and the shortcut builders mark the entry whose code matches the device's
 * current mode.
 */
package com.heytap.mydevices.core.bluetooth;

import app.core.BluetoothNameUtils;
import app.core.CollectionUtils;
import app.core.DeviceIconProvider;
import app.core.Logger2;
import app.core.ModeStatus;
import app.core.NoiseModeConfig;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.heytap.mydevices.common.BaseApplication;
import com.oplus.mydevices.domain.entities.cards.Shortcut;
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu;
import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;
import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.device.DeviceType;
import com.oplus.mydevices.domain.entities.device.SourceType;
import com.oplus.mydevices.domain.entities.device.TSLItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import kotlin.TuplesKt;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * 蓝牙设备扩展：转换设备信息、电池状态与降噪快捷方式
 */
public abstract class BluetoothDeviceExt {

    public static final Context appContext = BaseApplication.INSTANCE.getContext();
    public static final int[] defaultBatteryInfo = new int[]{1, 1, 1, 1, 1, 1};

    // ------------------------------- 类型转换 ------------------------------

    public static int toNoiseModeCode(int modeValue) {
        // Maps the adapter's mode value to the code used by the shortcut configs and the noise TSL
        // item. Any value other than 2, 3 or 4, including 0 or a negative number, maps to 1.
        // Example: 3 gives 2, which is the modeValue of the transparency config.
        switch (modeValue) {
            case 2:
                return 5;  // 降噪 → 5
            case 3:
                return 2;  // 通透 → 2
            case 4:
                return 10; // 自适应 → 10
        }
        return 1; // 关闭 → 1
    }

    public static int toDeviceModeCode(int attrModeValue) {
        // Reverses toNoiseModeCode for the four known codes, so a round trip returns the input: 3
        // becomes 2 and then 3 again. Unknown codes map to 1.
        switch (attrModeValue) {
            case 2:
                return 3; // 通透模式 → 3
            case 5:
                return 2; // 降噪 → 2
            case 10:
                return 4; // 自适应 → 4
        }
        return 1; // 关闭 → 1
    }

    // ------------------------------- 数据构建 ------------------------------

    // 创建电池信息
    public static BatteryInfo createBatteryInfo(BatteryType type, int levelIndex, int chargingIndex, int[] batteryInfo) {
        // Callers pair levelIndex with chargingIndex as 0/3, 1/4 and 2/5, so batteryInfo must have
        // at least six entries. A charging flag of 1 means charging, while a flag of 4 or a level
        // of zero or less drops the slot. Example: {80, 60, 0, 1, 2, 4} gives LEFT 80 charging,
        // RIGHT 60 not charging, and no BOX.
        int value = batteryInfo[chargingIndex];
        if (value == 4 || batteryInfo[levelIndex] <= 0)
            return null; // 无效或无电量
        return new BatteryInfo(type, batteryInfo[levelIndex], value == 1);
    }

    // 创建电池 TSL 项目
    public static List<TSLItem> createBatteryItems(String levelKey, String chargingKey, int levelIndex, int chargingIndex, int[] batteryInfo) {
        // Uses the same acceptance rule as createBatteryInfo but emits a numeric level item and a
        // boolean charging item under the given keys. It returns null when the slot is dropped.
        int value = batteryInfo[chargingIndex];
        if (value == 4 || batteryInfo[levelIndex] <= 0)
            return null;
        return CollectionUtils.listOf(new TSLItem(levelKey, batteryInfo[levelIndex]),
                new TSLItem(chargingKey, value == 1));
    }

    // 添加电池项目到 TSL 列表
    public static void addBatteryItems(List<TSLItem> itemList, int[] batteryInfo) {
        // Each dropped slot's null is discarded before flattening, so a missing slot simply leaves
        // its two keys out instead of adding placeholders.
        List<TSLItem>[] batteryItems = new List[]{
                createBatteryItems("batteryLevel_1281_1", "batteryCharging_1281_2", 0, 3, batteryInfo),
                createBatteryItems("batteryLevel_1282_1", "batteryCharging_1282_2", 1, 4, batteryInfo),
                createBatteryItems("batteryLevel_1280_1", "batteryCharging_1280_2", 2, 5, batteryInfo)
        };

        // 过滤掉 null 值并扁平化集合
        List<TSLItem> validItems = CollectionUtils.flatten(CollectionUtils.listOfNotNull(batteryItems));

        itemList.addAll(validItems);
    }

    // 添加单电池项目到 TSL 列表
    public static void addSingleBatteryItems(List<TSLItem> itemList, int[] batteryInfo) {
        // Single-battery form of the same rule: it reads slot 0 and flag slot 3 but writes them
        // under the 1280 keys that addBatteryItems uses for slot 2.
        if (batteryInfo[0] > 0 && batteryInfo[3] != 4) {
            itemList.add(new TSLItem("batteryLevel_1280_1", batteryInfo[0]));
            itemList.add(new TSLItem("batteryCharging_1280_2", batteryInfo[3] == 1));
        }
    }

    // ------------------------------- 特征处理 ------------------------------

    public static ModeStatus getAirPodsStatus(int mask) {
        // The mask is decoded by AirpodsUtilsHolder, and the four flags are passed by position, so
        // their order has to match the ModeStatus constructor.
        AirpodsUtilsHolder.Companion.FeatureSupportInfo feature = AirpodsUtilsHolder.Companion.parseFeatureMask(mask);
        // 使用构造函数直接创建 ModeStatus 实例
        return new ModeStatus(
                feature.getSupportsNoiseCancellation(),
                feature.getSupportsAdaptiveNoise(),
                feature.getSupportNoiseCancellation(),
                feature.getSupportTransparencyMode()
        );
    }

    public static int resolveNoiseMode(String deviceAddr, int mode) {
        // A positive mode is taken as already known. Zero or a negative value triggers a query to
        // the adapter for extend feature 4 at deviceAddr.
        if (mode > 0) {
            return mode;
        }
        OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
        return adapterHelper.getExtendFeatureStatusByAddress(deviceAddr, 4);
    }

    // ------------------------------- 检查是否有降噪 -----------------------------------
    public static List<ShortcutMenu> getShortCutMenus(int mask, int mode, String deviceAddr) {
        Logger2.forest.debugWithTag("BluetoothDeviceExt", "getShortCutMenu: mask " + mask + " mode " + mode);

        // 获取 AirPods 状态
        ModeStatus status = getAirPodsStatus(mask);

        // 检查支持的降噪模式状态
        if (!status.isNoiseCancellingSupported()) {
            // Because this early return runs first, the config with value 5 always passes the
            // support filter below.
            return CollectionUtils.emptyList();
        }

        // 获取当前设备模式，若无效则查询实际状态
        int resolvedMode = resolveNoiseMode(deviceAddr, mode);

        // 定义降噪模式配置
        List<NoiseModeConfig> modeConfigs = CollectionUtils.listOf(
                new NoiseModeConfig("5", "降噪", 5),
                new NoiseModeConfig("10", "自适应", 10),
                new NoiseModeConfig("1", "关闭", 1),
                new NoiseModeConfig("2", "通透", 2)
        );

        // 根据支持状态过滤模式
        List<NoiseModeConfig> modes = new ArrayList<>();
        // Entries keep the declared order 5, 10, 1, 2. The default branch skips any value that has
        // no matching support flag.
        for (NoiseModeConfig config : modeConfigs) {
            boolean supported;
            switch (config.getModeValue()) {
                case 1:
                    supported = status.isOffSupported();
                    break;
                case 2:
                    supported = status.isTransparencySupported();
                    break;
                case 5:
                    supported = status.isNoiseCancellingSupported();
                    break;
                case 10:
                    supported = status.isAdaptiveSupported();
                    break;
                default:
                    continue;
            }
            if (supported) {
                modes.add(config);
            }
        }

        // 转换为 ShortcutMenu 对象
        List<ShortcutMenu> menus = new ArrayList<>(modes.size());
        for (NoiseModeConfig config : modes) {
            // Only the entry whose modeValue equals the converted current mode gets selected state
            // 1. Example: the adapter reports 2, toNoiseModeCode gives 5, so the value-5 entry is
            // marked and the others get 0.
            menus.add(new ShortcutMenu(
                    config.getId(),
                    config.getName(),
                    "null",
                    0,
                    0,
                    "com.heytap.mydevices.setgate",
                    1,
                    null,
                    null,
                    toNoiseModeCode(resolvedMode) == config.getModeValue() ? 1 : 0,
                    "null",
                    0,
                    null
            ));
        }
        return menus;
    }

    /**
     * Same support check, filtering and selection as getShortCutMenus, but it builds Shortcut
     * objects. The config list is rebuilt on every call.
     */
    public static List<Shortcut> getShortCuts(int mask, int mode, String deviceAddr) {
        Logger2.forest.debugWithTag("BluetoothDeviceExt", "getShortCuts: mask " + mask + " mode " + mode);

        // 获取 AirPods 状态
        ModeStatus status = getAirPodsStatus(mask);

        // 检查支持的降噪模式状态
        if (!status.isNoiseCancellingSupported()) {
            return CollectionUtils.emptyList();
        }

        // 获取当前设备模式，若无效则查询实际状态
        int resolvedMode = resolveNoiseMode(deviceAddr, mode);

        // 定义降噪模式配置
        List<NoiseModeConfig> modeConfigs = CollectionUtils.listOf(
                new NoiseModeConfig("5", "降噪", 5),
                new NoiseModeConfig("10", "自适应", 10),
                new NoiseModeConfig("1", "关闭", 1),
                new NoiseModeConfig("2", "通透", 2)
        );

        // 根据支持状态过滤模式
        List<NoiseModeConfig> modes = new ArrayList<>();
        for (NoiseModeConfig config : modeConfigs) {
            boolean supported;
            switch (config.getModeValue()) {
                case 1:
                    supported = status.isOffSupported();
                    break;
                case 2:
                    supported = status.isTransparencySupported();
                    break;
                case 5:
                    supported = status.isNoiseCancellingSupported();
                    break;
                case 10:
                    supported = status.isAdaptiveSupported();
                    break;
                default:
                    continue;
            }
            if (supported) {
                modes.add(config);
            }
        }

        // 转换为 ShortCut 对象
        List<Shortcut> shortcuts = new ArrayList<>(modes.size());
        for (NoiseModeConfig config : modes) {
            shortcuts.add(new Shortcut(
                    config.getId(),
                    config.getName(),
                    "",
                    "",
                    "com.heytap.mydevices.setgate",
                    "",
                    false,
                    0,
                    1,
                    null,
                    toNoiseModeCode(resolvedMode) == config.getModeValue() ? 1 : 0,
                    null,
                    null
            ));
        }
        return shortcuts;
    }

    public static List<TSLItem> getNoiseAndWearItems(String deviceAddr, int mask) {
        // The noise item always reads the live feature-4 status for the address, converted by
        // toNoiseModeCode. The wear item carries the mask's wear-detection support flag as 1 or 0.
        return CollectionUtils.listOf(
                new TSLItem("smartNoiseCancellingMode_16128_2", toNoiseModeCode(OplusBluetoothAdapterWrapper.INSTANCE.getExtendFeatureStatusByAddress(deviceAddr, 4))),
                new TSLItem("earphoneWearStatus_16128_4", AirpodsUtilsHolder.Companion.parseFeatureMask(mask).getSupportsWearDetection() ? 1 : 0)
        );
    }

    public static List<BatteryInfo> getSingleBatteryInfo(String deviceAddr) {
        OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
        // The level is wrapped as one SINGLE entry with charging fixed to false.
        int batteryLevel = adapterHelper.getBatteryLevel(deviceAddr, false);
        return CollectionUtils.singletonList(
                new BatteryInfo(BatteryType.SINGLE, batteryLevel, false)
        );
    }

    // -------------------- AirPods 特定功能 --------------------

    public static List<BatteryInfo> getBatteryInfos(int deviceType, int[] batteryInfo) {
        // 2000 表示头戴式耳机，只有单个电池
        boolean isHeadset = deviceType == 2000;
        // This branch copies slot 0 and flag slot 3 without filtering, so a level of 0 or a flag
        // of 4 still produces an entry, unlike the three-slot path below.
        if (isHeadset) {
            return CollectionUtils.singletonList(
                    new BatteryInfo(BatteryType.SINGLE, batteryInfo[0], batteryInfo[3] == 1)
            );
        }
        return CollectionUtils.listOfNotNull(new BatteryInfo[]{
                createBatteryInfo(BatteryType.LEFT, 0, 3, batteryInfo),
                createBatteryInfo(BatteryType.RIGHT, 1, 4, batteryInfo),
                createBatteryInfo(BatteryType.BOX, 2, 5, batteryInfo)
        });
    }


    public static List<TSLItem> getDeviceStatusItems(int deviceType, int[] batteryInfo, String deviceAddr, int mask) {
        // Type 2000 selects the one-battery layout, matching getBatteryInfos, and the noise and
        // wear items are appended after the battery items.
        List<TSLItem> itemList = new ArrayList();

        // 添加电池信息
        if (deviceType == 2000) {
            addSingleBatteryItems(itemList, batteryInfo);
        } else {
            addBatteryItems(itemList, batteryInfo);
        }

        // 添加降噪和佩戴状态
        itemList.addAll(getNoiseAndWearItems(deviceAddr, mask));

        return itemList;
    }

    // 获取设备信息 (组合逻辑)
    public static DeviceInfo toAirPodsDeviceInfo(BluetoothDevice bluetoothDevice, DeviceInfo deviceInfo, int honorState) {
        DeviceIconProvider iconProvider = new DeviceIconProvider(appContext);
        ConnectState connectState;
        // States 0 to 3 map directly. Any other value asks the adapter for the current state of
        // the address.
        switch (honorState) {
            case 0 -> connectState = ConnectState.DISCONNECTED;
            case 1 -> connectState = ConnectState.CONNECTING;
            case 2 -> connectState = ConnectState.CONNECTED;
            case 3 -> connectState = ConnectState.DISCONNECTING;
            default -> {
                OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
                connectState = adapterHelper.getConnectState(bluetoothDevice.getAddress());
            }
        }
        OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
        boolean online = adapterHelper.isOnline(connectState);
        Pair<String, int[]> fetchInfo = fetchProductAndBattery(bluetoothDevice, bluetoothDevice.getAddress());
        String productId = fetchInfo.component1();
        int[] batteryInfo = fetchInfo.component2();
        Logger2.forest.debugWithTag("BluetoothDeviceExt", "toAirPodsDeviceInfo: productId = " + productId + "，batteryInfo: " + Arrays.toString(batteryInfo));
        // An online device reports its mask live. An offline one reuses the mask stored in the
        // previous DeviceInfo, or -1 when none was passed.
        int mask = online ? adapterHelper.getDeviceExtendFeatureMask(bluetoothDevice) : deviceInfo != null ? deviceInfo.getDeviceMask() : -1;

        Logger2.forest.debugWithTag("BluetoothDeviceExt", "toAirPodsDeviceInfo: mask = " + mask);
        String airPodsModelNumber = getAirPodsModelNumber(productId);
        // When online, the type is 2000 if the mask decodes as a headset and 2001 otherwise. When
        // offline, model A2096 gives 2000, otherwise the previous secondaryType is used, with 2001
        // as the fallback. Example: offline, no previous info, and product name "AirPods Max" give
        // A2096 and therefore 2000, which takes the single-battery path.
        int secondaryType = online ? AirpodsUtilsHolder.Companion.parseFeatureMask(mask).isHeadset() ? 2000 : 2001 : "A2096".equals(airPodsModelNumber) ? 2000 : (deviceInfo == null || deviceInfo.getSecondaryType() == null) ? 2001 : deviceInfo.getSecondaryType();
        // The second icon argument is true only for models A2932 and A2084.
        String btIcon = iconProvider.getAirpodsIcon(secondaryType,
                "A2932".equals(airPodsModelNumber) ? true : "A2084".equals(airPodsModelNumber));
        Logger2.forest.debugWithTag("BluetoothDeviceExt", "toAirPodsDeviceInfo: btIcon = " + btIcon);
        String deviceIdHash = adapterHelper.md5Hash(bluetoothDevice.getAddress());
        String name = BluetoothNameUtils.getDeviceName(bluetoothDevice);
        String serialNumber = bluetoothDevice.getAddress();
        DeviceType deviceType = DeviceType.BT_AIRPODS;
        SourceType sourceType = SourceType.BLUETOOTH;

        List<BatteryInfo> battery = getBatteryInfos(secondaryType, batteryInfo);
        DeviceInfo.DeviceStatusData deviceStatus = new DeviceInfo.DeviceStatusData(0L, "", battery, false, null,
                null, null, 0, 0L, "");

        // secondaryType is passed as the deviceType argument here, so 2000 produces single-battery
        // TSL items.
        List<TSLItem> tslItems = getDeviceStatusItems(secondaryType, batteryInfo, bluetoothDevice.getAddress(), mask);

        // defaultParams 2 replaces the mode with -1, so resolveNoiseMode queries the adapter for
        // the current mode. The menu call below does the same.
        List<Shortcut> shortcuts = getShortCutsWithDefaults(mask, 0, bluetoothDevice.getAddress(), 2, null);

        List<ShortcutMenu> shortcutMenus = getShortCutMenusWithDefaults(mask, 0, bluetoothDevice.getAddress(), 2, null);

        DeviceInfo.CardData cardsInfo = new DeviceInfo.CardData(0, -1, shortcutMenus);

        return new DeviceInfo(deviceIdHash, name, btIcon, btIcon, airPodsModelNumber, airPodsModelNumber,
                null, serialNumber, airPodsModelNumber, null, online, true, connectState,
                0L, 0L, false, null, "com.heytap.mydevices",
                null, null, null, null,
                "com.heytap.mydevices.setgate",
                0, tslItems, null,
                null, shortcuts, deviceStatus, null, mask, 0,
                12, true, 8, deviceType, sourceType, cardsInfo, secondaryType,
                null, false);
    }


    // 从蓝牙设备信息获取 productId 和 batteryInfo
    public static Pair<String, int[]> fetchProductAndBattery(BluetoothDevice bluetoothDevice, String address) {
        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
        OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
        // The product name feeds getAirPodsModelNumber, and the battery array feeds the six-slot
        // battery logic in toAirPodsDeviceInfo.
        String productId = adapterHelper.waitForAirpodsModel(bluetoothDevice);
        int[] batteryInfo = adapterHelper.getBatteryInfo(address);

        Logger2.Forest logger = Logger2.forest;
        String batteryInfoString = Arrays.toString(batteryInfo);
        logger.debug("fetchDeviceInfo productId：" + productId + " batteryInfo " + batteryInfoString);
        return TuplesKt.to(productId, batteryInfo);
    }

    // 获取设备信息 (组合逻辑)
    public static DeviceInfo toBluetoothDeviceInfo(BluetoothDevice bluetoothDevice, int ConnectStateFromHonor) {
        DeviceIconProvider iconProvider = new DeviceIconProvider(appContext);
        // iconType chooses the icon and is also placed in the secondaryType position of the
        // resulting DeviceInfo.
        int iconType = iconProvider.getIconType(bluetoothDevice);
        String btIcon = iconProvider.getDeviceIcon(iconType);
        ConnectState connectState;
        switch (ConnectStateFromHonor) {
            case 0 -> connectState = ConnectState.DISCONNECTED;
            case 1 -> connectState = ConnectState.CONNECTING;
            case 2 -> connectState = ConnectState.CONNECTED;
            case 3 -> connectState = ConnectState.DISCONNECTING;
            default -> {
                OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
                connectState = adapterHelper.getConnectState(bluetoothDevice.getAddress());
            }
        }

        OplusBluetoothAdapterWrapper adapterHelper = OplusBluetoothAdapterWrapper.INSTANCE;
        boolean online = adapterHelper.isOnline(connectState);
        String deviceIdHash = adapterHelper.md5Hash(bluetoothDevice.getAddress());
        String name = BluetoothNameUtils.getDeviceName(bluetoothDevice);
        String serialNumber = bluetoothDevice.getAddress();
        DeviceType deviceType = DeviceType.BTDEVICE;
        SourceType sourceType = SourceType.BLUETOOTH;

        List<BatteryInfo> bt = getSingleBatteryInfo(bluetoothDevice.getAddress());
        DeviceInfo.DeviceStatusData deviceStatus = new DeviceInfo.DeviceStatusData(0L, "", bt, false, null,
                null, null, 0, 0L, "");

        // The level is read from the adapter again here, separately from the read inside
        // getSingleBatteryInfo used for the status data.
        Integer batteryLevel = adapterHelper.getBatteryLevel(bluetoothDevice.getAddress(), false);
        List<TSLItem> tslItems = CollectionUtils.singletonList(
                new TSLItem("batteryLevel_1280_1", batteryLevel)
        );


        // Plain Bluetooth devices get mask -1, an empty shortcut list and no card data.
        return new DeviceInfo(deviceIdHash, name, btIcon, btIcon, "sAlm", "sAlm",
                null, serialNumber, "sAlm", null, online, true, connectState,
                0L, 0L, false, null, "com.heytap.mydevices",
                null, null, null, null, null,
                0, tslItems, null,
                null, CollectionUtils.emptyList(), deviceStatus, null, -1, 0,
                2048, true, 0, deviceType, sourceType, null, iconType,
                null, false);
    }


    // 根据产品名称获取 AirPods 型号
    public static String getAirPodsModelNumber(String productName) {
        Logger2.forest.debug("AirPods 名称：" + productName);
        // The switch on hashCode is followed by an equals check, so a name that only collides on
        // hash still falls through to A1523, as does any unlisted name. A null productName throws
        // a NullPointerException at hashCode.
        switch (productName.hashCode()) {
            case -1661407897:
                return !productName.equals("AirPods 4 (ANC)") ? "A1523" : "A3056";
            case 501535804:
                return !productName.equals("AirPods Max") ? "A1523" : "A2096";
            case 942839894:
                return !productName.equals("AirPods Pro 1") ? "A1523" : "A2084";
            case 942839895:
                return !productName.equals("AirPods Pro 2") ? "A1523" : "A2932";
            case 942839896:
                return !productName.equals("AirPods Pro 3") ? "A1523" : "A2932";
            case 1578173737:
                return !productName.equals("AirPods 1") ? "A1523" : "A1523";
            case 1578173738:
                return !productName.equals("AirPods 2") ? "A1523" : "A2032";
            case 1578173739:
                return !productName.equals("AirPods 3") ? "A1523" : "A2565";
            case 1578173740:
                return !productName.equals("AirPods 4") ? "A1523" : "A2565";
            default:
                return "A1523";
        }
    }

    // 获取快捷菜单列表并处理默认参数
    public static List<ShortcutMenu> getShortCutMenusWithDefaults(int mask, int mode, String deviceAddr,
                                                                  int defaultParams, Object obj) {
        // Bit 2 of defaultParams replaces mode with -1, which resolveNoiseMode treats as unknown,
        // and bit 4 blanks the address. Example: defaultParams 2 gives mode -1 and keeps the
        // address.
        int resolvedMode = (defaultParams & 2) != 0 ? -1 : mode;
        String addr = (defaultParams & 4) != 0 ? "" : deviceAddr;
        return getShortCutMenus(mask, resolvedMode, addr);
    }

    // 获取 Shortcut 列表并处理默认参数
    public static List<Shortcut> getShortCutsWithDefaults(int mask, int mode, String deviceAddr,
                                                          int defaultParams, Object obj) {
        // Only bit 2 is checked here, so the address is always passed through unchanged.
        int resolvedMode = (defaultParams & 2) != 0 ? -1 : mode;
        return getShortCuts(mask, resolvedMode, deviceAddr);
    }
}
