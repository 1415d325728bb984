/*
 * Builds the Gson-serialized model for one device widget card. The short constructor makes an
 * error or message card, and the device constructor derives every field from a Device. Both pass
 * defaults to the all-fields constructor first, and the device constructor then overwrites fields.
 * The derivation runs in this order: battery slots, description, design size, image key,
 * lock-screen error code, icon path, and finally the power ring, charge flag and animation
 * settings. The helpers buildImagePath, isSingleBatteryOnly and roundToNearestFive serve that
 * derivation, and equals, hashCode and toString cover every serialized field.
 */
package app.core;

import android.content.Context;
import kotlin.text.StringsKt;
import android.content.res.Resources;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;
import com.heytap.mydevices.common.BaseApplication;
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper;
import com.heytap.mydevices.core.controlcenter.producer.devicestatus.DeviceStatusFactory;
import com.oplus.cardwidget.util.CardDataTranslaterKt;
import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;
import com.oplus.mydevices.domain.entities.device.DeviceInfo;
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LiteCardInfo {

    /**
     * Stays 0 for device cards unless the card belongs to the lock-screen host, where it becomes 6
     * or 7 depending on device type.
     */
    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("instanceId")
    private String instanceId;

    @SerializedName("isDarkMode")
    private boolean darkMode;

    @SerializedName("message")
    private String message;

    @SerializedName("agreeMessage")
    private String agreeMessage;

    @SerializedName("lottieConfig")
    private LottieConfig lottieConfig;

    @SerializedName("icon")
    private String icon;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("type")
    private String type;

    @SerializedName("batteryLeft")
    private BatteryCardInfo batteryLeft;

    @SerializedName("batteryRight")
    private BatteryCardInfo batteryRight;

    @SerializedName("batteryMain")
    private BatteryCardInfo batteryMain;

    /**
     * Set to true only while connected and a LEFT battery is found; the device constructor starts
     * it as false.
     */
    @SerializedName("isBatteryLeft")
    private Boolean batteryLeftPresent;

    @SerializedName("isBatteryRight")
    private Boolean batteryRightPresent;

    @SerializedName("isConnected")
    private boolean connected;

    /**
     * Starts true for device cards and is cleared once an earbud battery or an L/R image suffix is
     * chosen.
     */
    @SerializedName("isShowDescription")
    private boolean showDescription;

    /**
     * True only when the derivation finds a battery worth drawing a ring for; it gates whether
     * lottieConfig and lottieIcon are rebuilt.
     */
    @SerializedName("powerRing")
    private Boolean powerRing;

    @SerializedName("lottieIcon")
    private String lottieIcon;

    @SerializedName("isCharge")
    private Boolean charging;

    /**
     * Holds either the default design size or the micro size, depending on the card type encoded
     * in instanceId.
     */
    @SerializedName("cardDesignSize")
    private Integer cardDesignSize;

    /**
     * Set when the device status reports event code 1.
     */
    @SerializedName("isPencilWarning")
    private Boolean pencilWarning;

    /**
     * Builds a card that carries only an error code and messages: no device, batteries or lottie
     * config, an unconnected state, and the default design size.
     */
    public LiteCardInfo(
            int errorCode,
            String instanceId,
            boolean darkMode,
            String message,
            String agreeMessage
    ) {
        // Arguments follow the all-fields constructor's order, which starts with darkMode, then
        // showDescription, and only then instanceId and errorCode.
        this(
                darkMode,
                false,
                instanceId,
                errorCode,
                message,
                agreeMessage,
                null,
                "",
                "",
                "",
                "",
                null,
                null,
                null,
                false,
                false,
                false,
                false,
                "",
                false,
                WidgetConstants.instance.getDefaultCardDesignSize(),
                false
        );
    }

    /**
     * Derives a complete card from a Device, and the order of the steps matters. Battery slots
     * must exist before the description and image key are chosen, and the image key must exist
     * before the icon path. The ring and lottie fields come last because they read everything
     * earlier.
     */
    public LiteCardInfo(Device device, String instanceId, boolean darkMode) {
        // Delegation sets connected from DeviceIcons.getConnectStatus(...) == 1 before any body
        // code runs, and the body reads that field as its gate. The LottieConfig passed here
        // remains the card's config whenever no power ring is drawn.
        this(
                darkMode,
                true,
                instanceId,
                0,
                "",
                "",
                new LottieConfig(
                        1,
                        false,
                        false,
                        "AUTOMATIC",
                        0,
                        0,
                        0,
                        ""
                ),
                "",
                device.getDeviceName(),
                "",
                device.getDeviceType().name(),
                null,
                null,
                null,
                false,
                false,
                DeviceIcons.getConnectStatus(device, BaseApplication.INSTANCE.getContext()) == 1,
                false,
                "",
                false,
                WidgetConstants.instance.getDefaultCardDesignSize(),
                false
        );

        Context context = BaseApplication.INSTANCE.getContext();
        // Batteries are read only when connected, so a disconnected device always keeps all three
        // battery slots null.
        final List<BatteryInfo> batteries = device.getBatteryList();
        if (connected) {
            // A later battery of the same type overwrites an earlier one. With a null instanceId
            // the slot is set to null, but the presence flag and showDescription still change.
            for (BatteryInfo battery : batteries) {
                BatteryType batteryType = battery.getBatteryType();
                if (batteryType != null) {
                    switch (batteryType) {
                        case BOX:
                        case SINGLE:
                            this.batteryMain = instanceId != null ? new BatteryCardInfo(battery, instanceId, darkMode) : null;
                            break;
                        case LEFT:
                            batteryLeftPresent = true;
                            showDescription = false;
                            this.batteryLeft = instanceId != null ? new BatteryCardInfo(battery, instanceId, darkMode) : null;
                            break;
                        case RIGHT:
                            batteryRightPresent = true;
                            showDescription = false;
                            this.batteryRight = instanceId != null ? new BatteryCardInfo(battery, instanceId, darkMode) : null;
                            break;
                    }
                }
            }
        }
        // This branch needs a connected device whose main battery reports a positive level and has
        // no earbud batteries. For example, a single battery at 0% falls through to the
        // status-text path.
        if (connected && isSingleBatteryOnly(batteryMain, batteryRight, batteryLeft)) {
            Resources resources = context.getResources();
            int i = StringRes.descriptionFormat;
            Object[] objArr = new Object[1];
            // isSingleBatteryOnly guarantees batteryMain is non-null here, so the format argument
            // is always the main battery's level.
            objArr[0] = batteryMain != null ? Integer.valueOf(batteryMain.getBatteryValue()) : null;
            description = resources.getString(i, objArr);

            // The status depends on current network availability, so the same device can yield
            // different text when offline.
            DeviceStatus deviceStatus = DeviceStatusFactory.INSTANCE.getDeviceStatus(
                        (DeviceInfo) device,
                    NetworkMonitorWrapper.isNetworkAvailable(
                    BaseApplication.INSTANCE.getContext()
            )
            );
            // Event code 1 replaces the battery-level text with the status's main text and raises
            // the pencil warning.
            if (deviceStatus.getEventCode() != null && deviceStatus.getEventCode() == 1) {
                this.pencilWarning = true;
                description = deviceStatus.getMainStatus();
            }
        } else {
            DeviceStatus deviceStatus = DeviceStatusFactory.INSTANCE.getDeviceStatus(
                    (DeviceInfo) device,
                    NetworkMonitorWrapper.isNetworkAvailable(
                    BaseApplication.INSTANCE.getContext()
            )
            );
            // Status-text path. The main status is used, and a non-blank sub status is appended
            // after " | ", so "A" and "B" give "A | B".
            description = deviceStatus.getMainStatus();
            String subStatus = deviceStatus.getSubStatus();
            if (
                    (subStatus != null && !StringsKt.isBlank(subStatus))
            ) {
                description =  description + " | " + deviceStatus.getSubStatus();
            };
            // The pencil warning is raised here as well, but the description keeps the combined
            // status text.
            if (deviceStatus.getEventCode() != null && deviceStatus.getEventCode() == 1) {
                this.pencilWarning = true;
            }
        }

        int designSize = WidgetConstants.instance.getDefaultCardDesignSize();
        // A card type equal to getCode100774 selects the micro design size. The same card-type
        // test later picks the earbud image suffix and the ring logic.
        if (instanceId != null && (CardDataTranslaterKt.getCardType(instanceId) == WidgetConstants.instance.getCode100774())) {
            designSize = WidgetConstants.instance.getMicroCardDesignSize();
        }
        cardDesignSize = designSize;

        BatteryCardInfo maxBattery = batteryMain;
        // This is the provisional charge flag. The micro-card ring logic may replace it, and it
        // ends up in charging.
        Boolean charge = maxBattery != null && maxBattery.getCharge() ? true : false;

        // Maps the device type, plus the secondary type for some types, to the image key used in
        // buildImagePath. Every case, including the default one, assigns a value.
        String device_type = "MACBOOK";
        switch (device.getDeviceType()) {
            case COMPUTER:
                device_type = "MACBOOK";
                break;
            case PAD:
                device_type = "PAD";
                break;
            case PHONE:
                device_type = "PHONE";
                break;
            case WATCH:
                device_type = "WATCH";
                break;
            case WRISTBAND:
                device_type = "WRISTBAND";
                break;
            case LAMP:
                device_type = "LAMP";
                break;
            case AIR_CONDITIONER:
                device_type = "AIR_CONDITIONER";
                break;
            case BT_AIRPODS:
                // Secondary type 2000 uses the plain headset image. Every other value, including
                // null, builds a "BT-DEVICE-" key with a suffix that describes which batteries to
                // show.
                Integer secondaryType = device.getSecondaryType();
                if (!(secondaryType != null && secondaryType == 2000)) {
                    String tower = "";
                    // On a micro card, the suffix lists the earbuds present, "L", "R" or "LR", and
                    // falls back to "LR" when neither is present. For example, only a left earbud
                    // gives "BT-DEVICE-L".
                    if (instanceId != null && CardDataTranslaterKt.getCardType(instanceId) == WidgetConstants.instance.getCode100774()){
                        if (batteryLeft != null) {
                            tower += "L";
                            showDescription = false;
                        }
                        if (batteryRight != null) {
                            tower += "R";
                            showDescription = false;
                        }
                        if (Intrinsics.areEqual(tower, "")) {
                            tower += "LR";
                        }
                    } else {
                        BatteryCardInfo batteryBox = batteryMain;
                        // On other cards, a main battery, or no earbuds at all, gives "BOX" when
                        // the device is connected and the main battery is above 0% or charging,
                        // and "LR" otherwise. Without a main battery, the earbuds present are
                        // listed, so left and right give "BT-DEVICE-LR".
                        if (batteryBox != null || (batteryLeft == null && batteryRight == null)) {
                            String LR;
                            if (connected && batteryBox != null && (batteryBox.getBatteryValue() > 0 || batteryBox.getCharge())) {
                                LR = "BOX";
                            } else {
                                LR = "LR";
                            }
                            tower += LR;
                        } else {
                            if (batteryLeft != null) {
                                tower += "L";
                                showDescription = false;
                            }
                            if (batteryRight != null) {
                                tower += "R";
                                showDescription = false;
                            }
                        }
                    }
                    device_type = "BT-DEVICE-" + tower;
                } else {
                    device_type = "BT-DEVICE-HEADSET";
                }
                break;
            case BTDEVICE:
                Integer secondaryTypeBt = device.getSecondaryType();
                // Each listed secondary type picks its own suffix; a null or unlisted value falls
                // back to "BT-DEVICE-HEADSET".
                if (secondaryTypeBt != null && secondaryTypeBt == 2000) {
                    device_type = "BT-DEVICE-HEADSET";
                } else  if (secondaryTypeBt != null && secondaryTypeBt == 2001) {
                    device_type = "BT-DEVICE-A2DP";
                } else if (secondaryTypeBt != null && secondaryTypeBt == 2002) {
                    device_type = "BT-DEVICE-CAR";
                } else if (secondaryTypeBt != null && secondaryTypeBt == 2003) {
                    device_type = "BT-DEVICE-HANDLE";
                } else if (secondaryTypeBt != null && secondaryTypeBt == 2008) {
                    device_type = "BT-DEVICE-HANDLE-ZK";
                } else if (secondaryTypeBt != null && secondaryTypeBt == 2004) {
                    device_type = "BT-DEVICE-FLASH";
                } else {
                    device_type = "BT-DEVICE-HEADSET";
                }
                break;
            case TV:
                device_type = "TV";
                break;
            case CAR:
                Integer secondaryTypeCar = device.getSecondaryType();
                device_type = "CAR";

                // Only secondary type 3002 changes the key; every other value, including null,
                // stays "CAR".
                if (secondaryTypeCar != null && secondaryTypeCar == 3002) {
                    device_type = "TWO_WHEEL_CAR";
                }
                break;
            case IPHONE:
                device_type = "IPHONE";
                break;
            case MACBOOK:
                device_type = "MACBOOK";
                break;
            case IMAC:
                device_type = "COMPUTER";
                break;
            case PENCIL:
                device_type = "PENCIL";
                break;
            case HEADSET:
                Integer headsetTypeCar = device.getSecondaryType();

                // Secondary type 1001 gives the neck image, and 1003 to 1005 use the same L/R/BOX
                // suffix rules as the BT_AIRPODS case. Any other value, including null, gives
                // "BT-DEVICE-THIRD".
                if (headsetTypeCar != null && headsetTypeCar == 1001) {
                    device_type = "BT-DEVICE-NECK";
                } else if ((headsetTypeCar != null && headsetTypeCar == 1003) ||
                        (headsetTypeCar != null && headsetTypeCar == 1004) ||
                        (headsetTypeCar != null && headsetTypeCar == 1005)
                ) {
                    String ZK = "";
                    if (instanceId != null && CardDataTranslaterKt.getCardType(instanceId) == WidgetConstants.instance.getCode100774()){
                        if (batteryLeft != null) {
                            ZK += "L";
                            showDescription = false;
                        }
                        if (batteryRight != null) {
                            ZK += "R";
                            showDescription = false;
                        }
                        if (Intrinsics.areEqual(ZK, "")) {
                            ZK += "LR";
                        }
                    } else {
                        BatteryCardInfo batteryBox = batteryMain;
                        if (batteryBox != null || (batteryLeft == null && batteryRight == null)) {
                            String LR;
                            if (connected && batteryBox != null && (batteryBox.getBatteryValue() > 0 || batteryBox.getCharge())) {
                                LR = "BOX";
                            } else {
                                LR = "LR";
                            }
                            ZK += LR;
                        } else {
                            if (batteryLeft != null) {
                                ZK += "L";
                                showDescription = false;
                            }
                            if (batteryRight != null) {
                                ZK += "R";
                                showDescription = false;
                            }
                        }
                    }
                    device_type = "BT-DEVICE-" + ZK;
                } else {
                    device_type = "BT-DEVICE-THIRD";
                }
                break;
            case CAMERA:
                device_type = "CAMERA";
                break;
            case KEYBOARD:
                device_type = "KEYBOARD";
                break;
            default:
                // Unmapped device types are logged and fall back to the "OTHER" image key, so the
                // card is still built.
                Logger2.forest.errorWithTag("DeviceCardType", "ERROR: Unknown device type:  " + device.getDeviceType());
                device_type = "OTHER";
                break;
        }

        // On the lock-screen host, errorCode replaces the 0 set by delegation: 7 for lamps, air
        // conditioners and cameras, and 6 for every other type.
        if (instanceId != null && (CardDataTranslaterKt.getHostId(instanceId) == WidgetConstants.instance.getLockScreenHostId())) {
            switch (device.getDeviceType()) {
                case LAMP:
                case AIR_CONDITIONER:
                case CAMERA:
                    errorCode = 7;
                    break;
                default:
                    errorCode = 6;
                    break;
            }
        }

        // The icon path reads the darkMode and instanceId fields, which delegation has already
        // set.
        icon = buildImagePath(device_type, connected);
        int begin = 0;
        int end = 0;
        String lottie = "";

        // maxBattery selects the battery whose level drives the ring, and it defaults to the main
        // battery.
        maxBattery = batteryMain;
        if (instanceId != null && (CardDataTranslaterKt.getCardType(instanceId) == WidgetConstants.instance.getCode100774())){
            // A micro card that is not connected skips this block. powerRing then keeps false from
            // delegation, so no ring is drawn.
            if (connected) {
                List<BatteryCardInfo> list = CollectionUtils.listOf(batteryMain, batteryLeft, batteryRight);
                boolean powerModel = true;
                // powerModel stays true as soon as any of main, left or right is non-null and
                // above 0% or charging. It becomes false only when the iterator runs out without
                // such an entry.
                if (!(list instanceof Collection) || !list.isEmpty()) {
                    Iterator<BatteryCardInfo> it = list.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            powerModel = false;
                            break;
                        }
                        BatteryCardInfo each = (BatteryCardInfo) it.next();
                        if (!(each == null || !(
                                each.getBatteryValue() > 0 || each.getCharge()
                        ))) {
                            break;
                        }
                    }
                }
                powerRing = powerModel;
                // lowest of the earbud batteries that report a level
                List<BatteryCardInfo> leftAndRight = CollectionUtils.listOfNotNull(
                        batteryLeft == null || batteryLeft.getBatteryValue() <= 0 ? null : batteryLeft,
                        batteryRight == null || batteryRight.getBatteryValue() <= 0 ? null : batteryRight
                );
                // Picks the minimum level; because the comparison is strict, a tie keeps the left
                // earbud. For example, left at 40 and right at 70 selects left at 40.
                Iterator reportingIterator = leftAndRight.iterator();
                if (!reportingIterator.hasNext()) {
                    maxBattery = null;
                } else {
                    Object next = reportingIterator.next();
                    if (!reportingIterator.hasNext()) {
                        maxBattery = (BatteryCardInfo) next;
                    } else {
                        int bestValue = ((BatteryCardInfo) next).getBatteryValue();
                        do {
                            Object candidate = reportingIterator.next();
                            int candidateValue = ((BatteryCardInfo) candidate).getBatteryValue();
                            if (bestValue > candidateValue) {
                                next = candidate;
                                bestValue = candidateValue;
                            }
                        } while (reportingIterator.hasNext());
                        maxBattery = (BatteryCardInfo) next;
                    }
                }

                // csModel is true when at least one present earbud reports charging.
                List<BatteryCardInfo> earbuds = CollectionUtils.listOf(batteryLeft, batteryRight);
                boolean csModel = false;
                if (earbuds instanceof Collection && earbuds.isEmpty()) {
                    csModel = false;
                } else {
                    for (BatteryCardInfo each : earbuds) {
                        if (each != null && each.getCharge()) {
                            csModel = true;
                            break;
                        }
                    }
                }

                // If no earbud reports a level, the ring falls back to the main battery and its
                // own charge flag, or to a charging earbud when there is no main battery.
                // Otherwise charge means either earbud is charging, even one reporting 0%.
                if (maxBattery == null) {
                    maxBattery = batteryMain;
                    charge = maxBattery != null && maxBattery.getCharge() ? true : false;
                    if (maxBattery == null && csModel) {
                        maxBattery = batteryLeft != null && batteryLeft.getCharge() ? batteryLeft : batteryRight;
                        charge = true;
                    }
                } else {
                    charge = csModel;
                }
            }
        } else {
            // Outside micro cards, the ring is drawn only for a connected device whose main
            // battery is above 0% or charging, and batteryMain == null gives false.
            powerRing = batteryMain != null ? Boolean.valueOf(connected && (batteryMain.getBatteryValue() > 0 || batteryMain.getCharge())) : false;
        }
        // The JSON charge flag always equals the charge value used to pick the animation below.
        charging = charge;

        // With no ring, lottieConfig keeps the default passed during delegation, and lottieIcon is
        // cleared.
        if (Intrinsics.areEqual(powerRing, true)) {
            String darkMode_ = "";
            if (charge) {
                if (maxBattery != null) {
                    // The animation end is capped one below getFullBatteryLevel; begin stays 0 while
                    // charging.
                    if (
                            (
                                    maxBattery.getBatteryValue() >= WidgetConstants.instance.getFullBatteryLevel()
                            )
                    ) {
                        end = WidgetConstants.instance.getFullBatteryLevel() - 1;
                    } else {
                        end = maxBattery.getBatteryValue();
                    }
                }
                // The dark suffix needs darkMode, a non-null instanceId and a host id other than
                // getLockScreenHostId. This is the same test buildImagePath uses.
                if (darkMode && instanceId != null ?
                        CardDataTranslaterKt.getHostId(instanceId) != WidgetConstants.instance.getLockScreenHostId() :
                        false
                ) {
                    darkMode_ = "_dark";
                }
                lottie = "./lottie/lottie_charge" + darkMode_ + ".json";
                // The charging and discharging branches pass identical fixed arguments to
                // LottieConfig; only begin, end and the animation file differ.
                lottieConfig = new LottieConfig(
                        4,
                        false,
                        true,
                        "AUTOMATIC",
                        begin,
                        end,
                        4,
                        lottie
                );
                // numberF holds the level capped at getFullBatteryLevel, and it stays null when no
                // battery drives the ring.
                Integer numberF = null;
                if (maxBattery != null) {
                    if (
                            (
                                    maxBattery.getBatteryValue() >= WidgetConstants.instance.getFullBatteryLevel()
                            )
                    ) {
                        numberF = WidgetConstants.instance.getFullBatteryLevel();
                    } else {
                        numberF = maxBattery.getBatteryValue();
                    }
                }
                // The ring image number is the level capped at getFullBatteryLevel and then rounded. For
                // example, a level of 37 below the cap gives "./ring/ringCharge35.svg".
                Integer ring = numberF != null ? Integer.valueOf(roundToNearestFive(numberF.intValue())) : numberF;
                String str = "./ring/ringCharge" + (ring != null ? ring : numberF) + ".svg";
                lottieIcon = str;
            } else {
                // Discharging end value. A full battery is capped to one below full. A level equal
                // to getLowBatteryLevel drops one below the threshold, and a level one above the
                // threshold becomes threshold + 2. Any other level is used unchanged, and with no
                // battery end stays 0.
                if (maxBattery != null) {
                    if ((maxBattery.getBatteryValue() >= WidgetConstants.instance.getFullBatteryLevel())) {
                        end = WidgetConstants.instance.getFullBatteryLevel() - 1;
                    } else if (maxBattery.getBatteryValue() == WidgetConstants.getLowBatteryLevel()) {
                        end = WidgetConstants.getLowBatteryLevel() - 1;
                    } else if (maxBattery.getBatteryValue() == WidgetConstants.getLowBatteryLevel() + 1) {
                        end = maxBattery.getBatteryValue() + 1;
                    } else {
                        end = maxBattery.getBatteryValue();
                    }
                }
                // begin starts at the low-battery threshold only when end lies above it. A level
                // at the threshold therefore gives begin 0 and end threshold − 1, while threshold
                // + 1 gives begin at the threshold and end threshold + 2.
                if (end > WidgetConstants.getLowBatteryLevel()) {
                    begin = WidgetConstants.getLowBatteryLevel();
                }
                // This uses the same dark test as the charging branch and buildImagePath, with the
                // lowercase "_dark" suffix on the animation file.
                if (darkMode && instanceId != null ?
                        CardDataTranslaterKt.getHostId(instanceId) != WidgetConstants.instance.getLockScreenHostId() :
                        false
                ) {
                    darkMode_ = "_dark";
                }
                lottie = "./lottie/lottie" + darkMode_ + ".json";
                lottieConfig = new LottieConfig(
                        4,
                        false,
                        true,
                        "AUTOMATIC",
                        begin,
                        end,
                        4,
                        lottie
                );
                Integer numberF = null;
                if (maxBattery != null) {
                    if (
                            (
                                    maxBattery.getBatteryValue() >= WidgetConstants.instance.getFullBatteryLevel()
                            )
                    ) {
                        numberF = WidgetConstants.instance.getFullBatteryLevel();
                    } else {
                        numberF = maxBattery.getBatteryValue();
                    }
                }
                // The same rounding as the charging branch, under the "./ring/ring" prefix.
                Integer ring = numberF != null ? Integer.valueOf(roundToNearestFive(numberF.intValue())) : numberF;
                String str = "./ring/ring" + (ring != null ? ring : numberF) + ".svg";
                lottieIcon = str;
            }
        } else {
            lottieIcon = "";
        }

    }


    /**
     * Stores each argument unchanged. message and agreeMessage must be non-null, and Intrinsics
     * rejects a null with an exception. hashCode depends on that, because it dereferences both
     * fields directly.
     */
    public LiteCardInfo(
            boolean darkMode,
            boolean showDescription,
            String instanceId,
            int errorCode,
            String message,
            String agreeMessage,
            LottieConfig lottieConfig,
            String icon,
            String name,
            String description,
            String type,
            BatteryCardInfo batteryLeft,
            BatteryCardInfo batteryRight,
            BatteryCardInfo batteryMain,
            Boolean isBatteryLeft,
            Boolean isBatteryRight,
            boolean isConnected,
            Boolean powerRing,
            String lottieIcon,
            Boolean isCharge,
            Integer cardDesignSize,
            Boolean isPencilWarning
    ) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(agreeMessage, "agreeMessage");
        this.darkMode = darkMode;
        this.showDescription = showDescription;
        this.instanceId = instanceId;
        this.errorCode = errorCode;
        this.message = message;
        this.agreeMessage = agreeMessage;
        this.lottieConfig = lottieConfig;
        this.icon = icon;
        this.name = name;
        this.description = description;
        this.type = type;
        this.batteryLeft = batteryLeft;
        this.batteryRight = batteryRight;
        this.batteryMain = batteryMain;
        this.batteryLeftPresent = isBatteryLeft;
        this.batteryRightPresent = isBatteryRight;
        this.connected = isConnected;
        this.powerRing = powerRing;
        this.lottieIcon = lottieIcon;
        this.charging = isCharge;
        this.cardDesignSize = cardDesignSize;
        this.pencilWarning = isPencilWarning;
    }

    /**
     * Forms "./images/<type>_<ON|OFF>[_DARK].svg". For example, "PAD" connected in dark mode on a
     * non-lock-screen host gives "./images/PAD_ON_DARK.svg". The dark suffix needs darkMode, a
     * non-null instanceId and a host id other than getLockScreenHostId.
     */
    public final String buildImagePath(String device_type, boolean isConnected) {
        String str = isConnected ? "ON" : "OFF";
        String lower = (darkMode ?
                (instanceId != null ?
                        CardDataTranslaterKt.getHostId(instanceId) != WidgetConstants.instance.getLockScreenHostId() :
                        false) :
                false) ?
                "_DARK" :
                "";
        StringBuilder sb = new StringBuilder();
        sb.append("./images/");
        sb.append(device_type);
        sb.append('_');
        sb.append(str);
        sb.append(lower);
        sb.append(".svg");
        return sb.toString();
    }

    /**
     * True only for a present box or single battery with a positive level and no earbud batteries.
     * A 0% main battery, or any earbud, gives false.
     */
    public final boolean isSingleBatteryOnly(
            BatteryCardInfo batteryBox,
            BatteryCardInfo batteryRight,
            BatteryCardInfo batteryLeft
    ) {
        return batteryBox != null && batteryBox.getBatteryValue() > 0 && batteryRight == null && batteryLeft == null;
    }

    /**
     * Rounds to a multiple of five by dividing by 5.0 and truncating, then rounds up when the
     * fraction exceeds one half. For example, 37 gives 7.4 and so 35, while 38 gives 7.6 and so
     * 40. A rounded result of 0 returns 1 rather than 0, so 2 gives 1 while 3 gives 5. Integer
     * inputs never produce a fraction of exactly one half.
     */
    public final int roundToNearestFive(int value) {
        double quotient = value / 5.0;
        int whole = (int) quotient;
        double wholeValue = (double) whole;
        int rounded = whole;
        if (quotient - wholeValue > 0.5d) {
            rounded++;
        }
        return rounded == 0 ? 1 : rounded * 5;
    }

    /**
     * cardDesignSize takes part in equals and hashCode, so changing it alters the hash of a card
     * already placed in a hash-based collection.
     */
    public final void setCardDesignSize(Integer cardDesignSize) {
        this.cardDesignSize = cardDesignSize;
    }

    /**
     * instanceId takes part in equals and hashCode as well. Changing it after construction does
     * not recompute the icon, error code or lottie fields derived from it.
     */
    public final void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiteCardInfo)) {
            return false;
        }
        LiteCardInfo cardInfo = (LiteCardInfo) other;
        if (this.darkMode != cardInfo.darkMode || this.showDescription != cardInfo.showDescription || !Intrinsics.areEqual(this.instanceId, cardInfo.instanceId) || this.errorCode != cardInfo.errorCode || !Intrinsics.areEqual(this.message, cardInfo.message) || !Intrinsics.areEqual(this.agreeMessage, cardInfo.agreeMessage) || !Intrinsics.areEqual(this.lottieConfig, cardInfo.lottieConfig) || !Intrinsics.areEqual(this.icon, cardInfo.icon) || !Intrinsics.areEqual(this.name, cardInfo.name) || !Intrinsics.areEqual(this.description, cardInfo.description) || !Intrinsics.areEqual(this.type, cardInfo.type) || !Intrinsics.areEqual(this.batteryLeft, cardInfo.batteryLeft) || !Intrinsics.areEqual(this.batteryRight, cardInfo.batteryRight) || !Intrinsics.areEqual(this.batteryMain, cardInfo.batteryMain) || !Intrinsics.areEqual(this.batteryLeftPresent, cardInfo.batteryLeftPresent) || !Intrinsics.areEqual(this.batteryRightPresent, cardInfo.batteryRightPresent) || this.connected != cardInfo.connected || !Intrinsics.areEqual(this.powerRing, cardInfo.powerRing) || !Intrinsics.areEqual(this.lottieIcon, cardInfo.lottieIcon) || !Intrinsics.areEqual(this.charging, cardInfo.charging) || !Intrinsics.areEqual(this.cardDesignSize, cardInfo.cardDesignSize) || !Intrinsics.areEqual(this.pencilWarning, cardInfo.pencilWarning)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = (Boolean.hashCode(this.darkMode) * 31) + Boolean.hashCode(this.showDescription);
        String instanceId = this.instanceId;
        int i = 0;
        int hashCode2 = instanceId != null ? instanceId.hashCode() : 0;
        int hashCode3 = ((((((((hashCode * 31) + hashCode2) * 31) + Integer.hashCode(this.errorCode)) * 31) + this.message.hashCode()) * 31) + this.agreeMessage.hashCode()) * 31;
        LottieConfig lottieConfig = this.lottieConfig;
        int hashCode4 = (hashCode3 + (lottieConfig != null ? lottieConfig.hashCode() : 0)) * 31;
        String icon = this.icon;
        int hashCode5 = (hashCode4 + (icon != null ? icon.hashCode() : 0)) * 31;
        String name = this.name;
        int hashCode6 = (hashCode5 + (name != null ? name.hashCode() : 0)) * 31;
        String description = this.description;
        int hashCode7 = (hashCode6 + (description != null ? description.hashCode() : 0)) * 31;
        String type = this.type;
        int hashCode8 = (hashCode7 + (type != null ? type.hashCode() : 0)) * 31;
        BatteryCardInfo batteryLeft = this.batteryLeft;
        int hashCode9 = (hashCode8 + (batteryLeft != null ? batteryLeft.hashCode() : 0)) * 31;
        BatteryCardInfo batteryRight = this.batteryRight;
        int hashCode10 = (hashCode9 + (batteryRight != null ? batteryRight.hashCode() : 0)) * 31;
        BatteryCardInfo batteryMain = this.batteryMain;
        int hashCode11 = (hashCode10 + (batteryMain != null ? batteryMain.hashCode() : 0)) * 31;
        Boolean batteryLeftPresent = this.batteryLeftPresent;
        int hashCode12 = (hashCode11 + (batteryLeftPresent != null ? batteryLeftPresent.hashCode() : 0)) * 31;
        Boolean batteryRightPresent = this.batteryRightPresent;
        int hashCode13 = ((hashCode12 + (batteryRightPresent != null ? batteryRightPresent.hashCode() : 0)) * 31) + Boolean.hashCode(this.connected);
        Boolean powerRing = this.powerRing;
        int hashCode14 = ((hashCode13 * 31) + (powerRing != null ? powerRing.hashCode() : 0)) * 31;
        String lottieIcon = this.lottieIcon;
        int hashCode15 = (hashCode14 + (lottieIcon != null ? lottieIcon.hashCode() : 0)) * 31;
        Boolean charging = this.charging;
        int hashCode16 = (hashCode15 + (charging != null ? charging.hashCode() : 0)) * 31;
        Integer cardDesignSize = this.cardDesignSize;
        int hashCode17 = (hashCode16 + (cardDesignSize != null ? cardDesignSize.hashCode() : 0)) * 31;
        Boolean pencilWarning = this.pencilWarning;
        if (pencilWarning != null) {
            i = pencilWarning.hashCode();
        }
        return hashCode17 + i;
    }

    @Override
    public String toString() {
        String mask = name != null ? AddressMasker.mask(name) : null;
        return "CardInfo(" + "errorCode=" + this.errorCode + ", lottieConfig=" + this.lottieConfig + ", icon=" + this.icon + ", name=" + mask + ", instanceId=" + this.instanceId + ", description=" + this.description + ", type=" + this.type + ", batteryLeft=" + this.batteryLeft + ", batteryRight=" + this.batteryRight + ", batteryMain=" + this.batteryMain + ", isBatteryLeft=" + this.batteryLeftPresent + ", " + "isBatteryRight=" + this.batteryRightPresent + ", isConnected=" + this.connected + ", " + "isShowDescription=" + this.showDescription + ", isDarkMode=" + this.darkMode + ", powerRing=" + this.powerRing + ", " + "lottieIcon=" + this.lottieIcon + ", isCharge=" + this.charging + ", message=" + this.message + ", " + "agreeMessage=" + this.agreeMessage + ", isPencilWarning=" + this.pencilWarning + ", cardDesignSize=" + this.cardDesignSize + ')';
    }
}
