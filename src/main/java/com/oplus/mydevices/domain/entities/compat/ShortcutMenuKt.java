package com.oplus.mydevices.domain.entities.compat;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.cards.Shortcut;
import com.oplus.mydevices.domain.entities.device.DeviceType;

public final class ShortcutMenuKt {
    /**
     * Copied field by field. The two zeros are fixed for every shortcut and not read from it.
     */
    public static final ShortcutMenu toShortcutMenu(Shortcut shortcut) {
        Intrinsics.checkNotNullParameter(shortcut, "<this>");
        return new ShortcutMenu(
                shortcut.getId(),
                shortcut.getShortcutName(),
                shortcut.getIconUri(),
                0,
                0,
                shortcut.getAction(),
                shortcut.getComponentType(),
                shortcut.getLinks(),
                shortcut.getExtra(),
                shortcut.getState(),
                shortcut.getStateData(),
                shortcut.getStyle(),
                shortcut.getComponentExtra()
        );
    }

    public static final Shortcut toShortcut(ShortcutMenu shortcutMenu, DeviceType type) {
        Intrinsics.checkNotNullParameter(shortcutMenu, "<this>");
        Intrinsics.checkNotNullParameter(type, "type");
        // A null icon URI becomes "". The boolean is true only for "tv_power" on a TV device. The
        // fourth argument, the highlight icon, is always empty.
        return new Shortcut(
                shortcutMenu.getShortcutId(),
                shortcutMenu.getShortcutName(),
                shortcutMenu.getIconUri() == null ? "" : shortcutMenu.getIconUri(),
                "",
                shortcutMenu.getAction(),
                shortcutMenu.getLinks(),
                type == DeviceType.TV && Intrinsics.areEqual(shortcutMenu.getShortcutId(), "tv_power"),
                shortcutMenu.getStyle(),
                shortcutMenu.getComponentType(),
                shortcutMenu.getExtra(),
                shortcutMenu.getState(),
                shortcutMenu.getStateData(),
                shortcutMenu.getComponentExtra()
        );
    }
}
