/*
 * Integer codes for how a capsule is displayed: 0 unknown, 1 panel, 2 capsule.
 */
package com.oplus.mydevices.domain.entities.linkage;

public final class CapsuleShowType {
    public static final int SHOW_CAPSULE = 2;
    public static final int SHOW_PANEL = 1;
    public static final int SHOW_UNKNOWN = 0;

    public static final CapsuleShowType INSTANCE = new CapsuleShowType();

    private CapsuleShowType() {
    }
}
