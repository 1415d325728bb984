/*
 * Helpers that choose which battery readings of a device to show. convertBatteryInfo drops
 * readings outside (0, 100], then returns either the first SINGLE battery alone or the first LEFT,
 * RIGHT and BOX readings in that fixed order. The other helpers find the first BOX or SINGLE
 * entry, or check whether a one-element list holds only a LEFT or only a RIGHT battery.
 */
package com.oplus.mydevices.domain.entities.device;

import kotlin.jvm.internal.Intrinsics;
import app.core.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BatteryInfoKt {
    private static final int MAX_BATTERY_SIZE = 2;
    private static final int MAX_BATTERY_VALUE = 100;
    private static final int MIN_BATTERY_VALUE = 0;

    /**
     * Null or empty input gives an empty list. Example: SINGLE 0, LEFT 80, RIGHT 120, BOX 50 and
     * LEFT 30 filter down to LEFT 80, BOX 50 and LEFT 30. No SINGLE is left, so the result is
     * [LEFT 80, BOX 50] and the second LEFT is dropped.
     */
    public static final List<BatteryInfo> convertBatteryInfo(List<BatteryInfo> list) {
        boolean isEmpty = true;
        if (list != null) {
            if (!list.isEmpty()) {
                isEmpty = false;
            }
        }
        Object batInfo = null;
        if (isEmpty) {
            return CollectionUtils.emptyList();
        }
        // Keep only batteries with a value in (0, 100]
        List batInfoOnElectricity = new ArrayList();
        Iterator listIterator = list.iterator();
        while (listIterator.hasNext()) {
            Object next = listIterator.next();
            // A value of exactly 0 is dropped along with negatives and anything above 100. The
            // battery type plays no part in this filter.
            if ((((BatteryInfo) next).getValue() > 0) && (((BatteryInfo) next).getValue() <= 100)) {
                batInfoOnElectricity.add(next);
            }
        }
        // When nothing passes the filter, this new empty ArrayList is returned, not the
        // CollectionUtils empty list used for null input.
        if (batInfoOnElectricity.isEmpty()) {
            return batInfoOnElectricity;
        }
        // A SINGLE entry anywhere in the filtered list wins, and every LEFT, RIGHT and BOX reading
        // is then discarded.
        Iterator iterator = batInfoOnElectricity.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                batInfo = null;
                break;
            }
            batInfo = iterator.next();
            if (((BatteryInfo) batInfo).getBatteryType() == BatteryType.SINGLE) {
                break;
            }
        }
        BatteryInfo singleBattery = (BatteryInfo) batInfo;
        if (singleBattery != null) {
            // Example: [LEFT 60, SINGLE 40] returns [SINGLE 40].
            return CollectionUtils.listOf(singleBattery);
        }
        // No single battery: collect left, right and box in that order
        Iterator leftIterator = batInfoOnElectricity.iterator();
        // Each of the three scans starts again at the head and stops at the first match, so later
        // duplicates of a type are ignored.
        BatteryInfo leftFound = null;
        while (true) {
            if (!leftIterator.hasNext()) {
                leftFound = null;
                break;
            }
            BatteryInfo left = (BatteryInfo) leftIterator.next();
            if (left.getBatteryType() == BatteryType.LEFT) {
                leftFound = left;
                break;
            }
        }
        BatteryInfo leftBattery = leftFound;
        Iterator rightIterator = batInfoOnElectricity.iterator();
        BatteryInfo rightFound = null;
        while (true) {
            if (!rightIterator.hasNext()) {
                rightFound = null;
                break;
            }
            BatteryInfo right = (BatteryInfo) rightIterator.next();
            if (right.getBatteryType() == BatteryType.RIGHT) {
                rightFound = right;
                break;
            }
        }
        BatteryInfo rightBattery = rightFound;
        Iterator boxIterator = batInfoOnElectricity.iterator();
        BatteryInfo boxFound = null;
        while (true) {
            if (!boxIterator.hasNext()) {
                break;
            }
            BatteryInfo box = (BatteryInfo) boxIterator.next();
            if (box.getBatteryType() == BatteryType.BOX) {
                boxFound = box;
                break;
            }
        }
        BatteryInfo boxBattery = boxFound;
        // Holds at most three entries, always in LEFT, RIGHT, BOX order whatever the input order.
        // For example, [BOX 20, RIGHT 70] gives [RIGHT 70, BOX 20].
        ArrayList batInfoList = new ArrayList();
        if (leftBattery != null) {
            batInfoList.add(leftBattery);
        }
        if (rightBattery != null) {
            batInfoList.add(rightBattery);
        }
        if (boxBattery != null) {
            batInfoList.add(boxBattery);
        }
        return batInfoList;
    }

    /**
     * Returns the first BOX entry or null. Unlike convertBatteryInfo it does no value filtering,
     * and a null list throws from the not-null check.
     */
    public static final BatteryInfo getBoxBattery(List<BatteryInfo> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (((BatteryInfo) element).getBatteryType() == BatteryType.BOX) {
                return (BatteryInfo) element;
            }
        }
        return null;
    }

    /**
     * The same first-match search for SINGLE, returning null when there is no such entry,
     * including for an empty list.
     */
    public static final BatteryInfo getSingleBattery(List<BatteryInfo> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Iterator iterator = list.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return null;
            }
            Object element = iterator.next();
            BatteryInfo it = (BatteryInfo) element;
            if (it.getBatteryType() == BatteryType.SINGLE) {
                return (BatteryInfo)element;
            }
        }
    }

    /**
     * True only for a one-element list whose entry is LEFT. Any other size, such as empty or
     * [LEFT, LEFT], gives false.
     */
    public static final boolean isOnlyLeftBattery(List<BatteryInfo> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        boolean result = false;
        if (list.size() == 1) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                BatteryInfo it = (BatteryInfo) element;
                if (it.getBatteryType() != BatteryType.LEFT) {
                    it = null;
                }
                if (it == null) {
                    break;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Mirrors the LEFT check for RIGHT: [RIGHT 50] gives true, while [RIGHT 50, BOX 30] gives
     * false because the size is not one.
     */
    public static final boolean isOnlyRightBattery(List<BatteryInfo> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        boolean result = false;
        if (list.size() == 1) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                BatteryInfo it = (BatteryInfo) element;
                if (it.getBatteryType() != BatteryType.RIGHT) {
                    it = null;
                }
                if (it == null) {
                    break;
                }
                result = true;
            }
        }
        return result;
    }
}
