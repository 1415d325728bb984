/*
 * Copies a headset DeviceModel's battery readings and active audio shortcuts into a fixed map of
 * TSLItem entries, which callers read back through getTslItems or getTslList. The constructor
 * fills the map once, and each convert call overwrites values in place. The map therefore keeps
 * the latest state across calls, and any entry a call does not touch keeps its old value. Every
 * write goes through findItem and is skipped when findItem yields null. Noise and sound modes are
 * taken from AudioEffectMapper's tables, keyed by shortcut id.
 */
package app.core;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import com.oplus.mydevices.domain.entities.compat.DeviceModel;
import com.oplus.mydevices.domain.entities.compat.ShortcutMenu;
import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;
import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.TSLItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class HeadsetTslMapper implements TslConverter {

    /**
     * Created in the constructor and changed in place by convert; getTslItems returns this same
     * instance.
     */
    public HashMap tslItems;

    /**
     * Battery entries start with a null value and the two mode entries start at 0, so a map that
     * was never converted reports no battery data and mode 0.
     */
    public HeadsetTslMapper() {
        // These eight keys are the only ones convert writes: box and single use the _1280
        // keys, left uses _1281, right uses _1282.
        this.tslItems = MapsKt.hashMapOf(TuplesKt.to("batteryLevel_1280_1", new TSLItem("batteryLevel_1280_1", null)), TuplesKt.to("batteryLevel_1281_1", new TSLItem("batteryLevel_1281_1", null)), TuplesKt.to("batteryLevel_1282_1", new TSLItem("batteryLevel_1282_1", null)), TuplesKt.to("batteryCharging_1280_2", new TSLItem("batteryCharging_1280_2", null)), TuplesKt.to("batteryCharging_1281_2", new TSLItem("batteryCharging_1281_2", null)), TuplesKt.to("batteryCharging_1282_2", new TSLItem("batteryCharging_1282_2", null)), TuplesKt.to("smartNoiseCancellingMode_16128_2", new TSLItem("smartNoiseCancellingMode_16128_2", 0)), TuplesKt.to("soundMode_16128_7", new TSLItem("soundMode_16128_7", 0)));
    }

    @Override
    public List getTslList() {
        return TslConverter.DefaultImpls.getTslList(this);
    }

    @Override
    public void convert(DeviceModel deviceModel) {
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        // A null battery list leaves all six battery entries as they were, and entries whose type
        // is null are skipped.
        List<BatteryInfo> batteryInfoList = deviceModel.getBatteryInfoList();
        if (batteryInfoList != null) {
            // Entries are applied in list order, so a later entry for the same key wins. SINGLE
            // and BOX share batteryLevel_1280_1: BOX 50 followed by SINGLE 70 leaves 70.
            for (BatteryInfo batteryInfo : batteryInfoList) {
                BatteryType batteryType = batteryInfo.getBatteryType();
                if (batteryType == null) {
                    continue;
                } else {
                    switch (batteryType) {
                        case LEFT:
                            TSLItem leftLevel = findItem("batteryLevel_1281_1");
                            if (leftLevel != null) {
                                leftLevel.setValue(batteryInfo.getValue());
                            }
                            TSLItem leftCharging = findItem("batteryCharging_1281_2");
                            if (leftCharging != null) {
                                leftCharging.setValue(batteryInfo.getCharge());
                            }
                            break;
                        case RIGHT:
                            TSLItem rightLevel = findItem("batteryLevel_1282_1");
                            if (rightLevel != null) {
                                rightLevel.setValue(batteryInfo.getValue());
                            }
                            TSLItem rightCharging = findItem("batteryCharging_1282_2");
                            if (rightCharging != null) {
                                rightCharging.setValue(batteryInfo.getCharge());
                            }
                            break;
                        case BOX:
                            TSLItem boxLevel = findItem("batteryLevel_1280_1");
                            if (boxLevel != null) {
                                boxLevel.setValue(batteryInfo.getValue());
                            }
                            TSLItem boxCharging = findItem("batteryCharging_1280_2");
                            if (boxCharging != null) {
                                boxCharging.setValue(batteryInfo.getCharge());
                            }
                            break;
                        // SINGLE sets only the level, so batteryCharging_1280_2 keeps whatever a
                        // BOX entry or an earlier call left there.
                        case SINGLE:
                            TSLItem singleLevel = findItem("batteryLevel_1280_1");
                            if (singleLevel != null) {
                                singleLevel.setValue(batteryInfo.getValue());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        List shortcuts = deviceModel.getShortcuts();
        DeviceModel.Connection connection = deviceModel.getConnection();
        // Modes are read from shortcuts only when a connection exists and is CONNECTED. A null
        // connection or any other state falls through to the reset to 0 below.
        if ((connection != null ? connection.getConnectState() : null) == ConnectState.CONNECTED) {
            // Connected but with no shortcut list: the method returns without touching either
            // mode, so the previous values stay.
            if (shortcuts != null) {
                Iterator it = shortcuts.iterator();
                while (it.hasNext()) {
                    ShortcutMenu shortcutMenu = (ShortcutMenu) it.next();
                    String shortcutId = shortcutMenu.getShortcutId();
                    // Only active shortcuts (state 1) count, and the prefix match is
                    // case-sensitive. The first active NOISE_REDUCTION shortcut ends the whole
                    // method, so an active SOUND_EFFECT shortcut listed after it is never read and
                    // only the noise mode is set.
                    if (shortcutMenu.getState() == 1 && StringsKt.startsWith(shortcutId, "NOISE_REDUCTION", false)) {
                        TSLItem noiseMode = findItem("smartNoiseCancellingMode_16128_2");
                        if (noiseMode != null) {
                            noiseMode.setValue(AudioEffectMapper.instance.getNoiseReductionModes().get(shortcutId));
                            return;
                        }
                        return;
                    } else if (shortcutMenu.getState() == 1 && StringsKt.startsWith(shortcutId, "SOUND_EFFECT", false)) {
                        // Sound effect shortcuts do not stop the loop, so when several are active
                        // the last one wins.
                        TSLItem soundMode = findItem("soundMode_16128_7");
                        if (soundMode != null) {
                            soundMode.setValue(AudioEffectMapper.instance.getSoundEffectModes().get(shortcutId));
                        }
                    }
                }
                return;
            }
            return;
        }
        // On the disconnected path both modes go back to 0, while the battery entries keep the
        // values written above.
        TSLItem noiseMode = findItem("smartNoiseCancellingMode_16128_2");
        if (noiseMode != null) {
            noiseMode.setValue(0);
        }
        TSLItem soundMode = findItem("soundMode_16128_7");
        if (soundMode != null) {
            soundMode.setValue(0);
        }
    }

    @Override
    public HashMap getTslItems() {
        return this.tslItems;
    }

    /**
     * Delegates to TslConverter's default implementation; convert treats a null result as a
     * missing key and skips the write.
     */
    public TSLItem findItem(String key) {
        return TslConverter.DefaultImpls.findItem(this, key);
    }
}
