/*
 * Maps integer category codes to enum constants, falling back to OTHER for unknown codes.
 */
package com.oplus.mydevices.domain.entities.model

/**
 * 描述:    支持的品类枚举
 */
enum class SupportCategoryCode(val code: Int) {
    HEADSET(1), HEALTH(2), TV(3), SMARTHOME(4), PC(5), PAD(6), PHONE(7),
    PEN(8), KEYBOARD(9), CAR(10), MAC(11), IPHONE(12), FOLD_KEYBOARD(13), OTHER(0);

    companion object {
        /**
         * Scans all constants in order, so from(7) gives PHONE and from(99) gives OTHER.
         */
        fun from(value: Int): SupportCategoryCode = values().find { it.code == value } ?: OTHER
    }
}
