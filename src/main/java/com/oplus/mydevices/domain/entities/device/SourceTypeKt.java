/*
 * Names the priority numbers that the SourceType constants pass as literals, as one private
 * constant per source.
 */
package com.oplus.mydevices.domain.entities.device;

public final class SourceTypeKt {
    private static final int PRIORITY_BLUETOOTH = 101;
    private static final int PRIORITY_DEVICE_APP = 10;
    private static final int PRIORITY_OAF = 100;
    private static final int PRIORITY_ONET = 1000;
    private static final int PRIORITY_OP_SYNERGY = 9;
    private static final int PRIORITY_SMARTHOME = 8;
    private static final int PRIORITY_UNKNOWN = 0;
}
