/*
 * Copies battery state from a DeviceModel into two TSL items kept in a map keyed by item id, one
 * for level and one for charging. convert walks the battery list and, for each SINGLE entry,
 * writes a level and the charge value into those items. List building and key lookup are delegated
 * to TslConverter's default implementations, which work over getTslItems.
 */
package app.core;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.compat.DeviceModel;
import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;
import com.oplus.mydevices.domain.entities.device.ConnectState;
import com.oplus.mydevices.domain.entities.device.TSLItem;

import java.util.HashMap;
import java.util.List;

public final class BatteryTslMapper implements TslConverter {
    /**
     * Keys must match the ids that convert looks up, and each item starts with a null value until
     * convert sets it.
     */
    public HashMap tslItems = MapsKt.hashMapOf(TuplesKt.to("batteryLevel_1280_1", new TSLItem("batteryLevel_1280_1", null)), TuplesKt.to("batteryCharging_1280_2", new TSLItem("batteryCharging_1280_2", null)));

    @Override
    public List getTslList() {
        return TslConverter.DefaultImpls.getTslList(this);
    }

    @Override
    public void convert(DeviceModel deviceModel) {
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        List<BatteryInfo> batteryInfoList = deviceModel.getBatteryInfoList();
        // A null list leaves both items unchanged, so they keep whatever values they held before.
        if (batteryInfoList != null) {
            for (BatteryInfo batteryInfo : batteryInfoList) {
                // Only SINGLE entries are used. If several appear, the last one wins, because each
                // overwrites the same two items.
                if (batteryInfo.getBatteryType() == BatteryType.SINGLE) {
                    DeviceModel.Connection connection = deviceModel.getConnection();
                    ConnectState connectState = connection != null ? connection.getConnectState() : null;
                    // Example: a battery value of 80 with state CONNECTED gives 80. A null
                    // connection, a null state or any other state gives 0.
                    int level = connectState == ConnectState.CONNECTED ? batteryInfo.getValue() : 0;
                    TSLItem levelItem = findItem("batteryLevel_1280_1");
                    if (levelItem != null) {
                        levelItem.setValue(level);
                    }
                    TSLItem chargingItem = findItem("batteryCharging_1280_2");
                    if (chargingItem != null) {
                        // Unlike the level, the charge is written whatever the connection state
                        // is.
                        chargingItem.setValue(batteryInfo.getCharge());
                    }
                }
            }
        }
    }

    @Override
    public HashMap getTslItems() {
        return this.tslItems;
    }

    public TSLItem findItem(String key) {
        return TslConverter.DefaultImpls.findItem(this, key);
    }
}
