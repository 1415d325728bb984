/*
 * Maps category code strings onto DeviceType values, and holds langParseCategoryList, a fixed
 * one-element list containing "camera" that is built in the static initializer.
 */
package com.oplus.mydevices.domain.entities.model;

import app.core.CollectionUtils;
import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.domain.entities.device.DeviceType;

import java.util.List;

/**
 * 品类码和设备类型的转换
 */
public final class CategoryCodeKt {
    private static final List<String> langParseCategoryList;

    static {
        langParseCategoryList = CollectionUtils.listOf("camera");

    }

    /**
     * Compares categoryCode with the null-safe Intrinsics.areEqual against each CategoryCode type
     * in turn, and the first match wins. TABLE_LAMP and LIGHT both yield LAMP, and a string
     * matching none of the four codes yields OTHER. For example, the CAMERA code gives CAMERA.
     */
    public static final DeviceType categoryCode2DeviceType(String categoryCode) {
        DeviceType deviceType;

        if (Intrinsics.areEqual(categoryCode, CategoryCode.CAMERA.getType())) {
            deviceType = DeviceType.CAMERA;
        } else if (Intrinsics.areEqual(categoryCode, CategoryCode.AIR_CONDITIONING.getType())) {
            deviceType = DeviceType.AIR_CONDITIONER;
        } else if (Intrinsics.areEqual(categoryCode, CategoryCode.TABLE_LAMP.getType()) ||
                Intrinsics.areEqual(categoryCode, CategoryCode.LIGHT.getType())) {
            deviceType = DeviceType.LAMP;
        } else {
            deviceType = DeviceType.OTHER;
        }
        return deviceType;
    }

    public static final List<String> getLangParseCategoryList() {
        return langParseCategoryList;
    }
}
