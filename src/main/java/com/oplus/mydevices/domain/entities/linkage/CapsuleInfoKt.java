/*
 * Computes the lowest battery level to show for a capsule, ignoring charging-box entries and
 * values of zero or below, and returns 0 when no entry qualifies.
 */
package com.oplus.mydevices.domain.entities.linkage;

import app.core.CollectionUtils;
import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.device.BatteryInfo;
import com.oplus.mydevices.domain.entities.device.BatteryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CapsuleInfoKt {

    public static final int getMinBatteryNum(CapsuleInfo capsuleInfo) {
        Intrinsics.checkNotNullParameter(capsuleInfo, "<this>");
        List<BatteryInfo> batteryInfoList = capsuleInfo.getBatteryInfoList();
        if (batteryInfoList != null && !batteryInfoList.isEmpty()) {
            ArrayList chargedBatteries = new ArrayList();
            for (Object element : batteryInfoList) {
                BatteryInfo batteryInfo = (BatteryInfo) element;
                if (batteryInfo.getBatteryType() != BatteryType.BOX && batteryInfo.getValue() > 0) {
                    chargedBatteries.add(element);
                }
            }
            // Because this check comes before the single-entry check, a lone box entry or a lone
            // zero entry yields 0 rather than its own value.
            if (chargedBatteries.isEmpty()) {
                return 0;
            }
            // A one-entry list that reaches this point has passed the filter, so its value equals
            // the filtered one.
            if (batteryInfoList.size() == 1) {
                return CollectionUtils.first(batteryInfoList).getValue();
            }
            // Linear minimum over the filtered entries. Example: earbuds at 80 and 0, box at 55
            // and case at 60 filter to 80 and 60, giving 60.
            int value = ((BatteryInfo) CollectionUtils.first(chargedBatteries)).getValue();
            Iterator it = chargedBatteries.iterator();
            while (it.hasNext()) {
                int nextValue = ((BatteryInfo) it.next()).getValue();
                if (value > nextValue) {
                    value = nextValue;
                }
            }
            return value;
        }
        return 0;
    }
}
