package com.oplus.mydevices.domain.entities.linkage;

import app.core.CollectionUtils;
import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CapsuleInfoKt {

    /**
     * Returns the lowest value among non-box batteries with a value above 0. It returns 0 when the
     * list is null or empty, or when no entry qualifies. For example, values 40, 0 and a box at 90
     * give 40.
     */
    public static final int getMinBatteryNum(CapsuleInfo capsuleInfo) {
        Intrinsics.checkNotNullParameter(capsuleInfo, "<this>");
        List<BatteryInfo> batteryInfoList = capsuleInfo.getBatteryInfoList();
        if (batteryInfoList != null && !batteryInfoList.isEmpty()) {
            Iterable iterable = batteryInfoList;
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                BatteryInfo batteryInfo = (BatteryInfo) obj;
                if (batteryInfo.getBatteryType() != BatteryType.BOX && batteryInfo.getValue() > 0) {
                    arrayList.add(obj);
                }
            }
            if (arrayList.isEmpty()) {
                return 0;
            }
            // The single entry has already passed the filter, so this matches what the loop would
            // return.
            if (batteryInfoList.size() == 1) {
                return CollectionUtils.first(batteryInfoList).getValue();
            }
            int value = ((BatteryInfo) CollectionUtils.first(arrayList)).getValue();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                int value2 = ((BatteryInfo) it.next()).getValue();
                if (value > value2) {
                    value = value2;
                }
            }
            return value;
        }
        return 0;
    }
}
