/*
 * Resolves a numeric device category code to the string resource id of its display name, and falls
 * back to categoryPc for any code that has no entry.
 */
package com.oplus.mydevices.deviceui.devicecard.utils

import app.core.StringRes

enum class CategoryCodeToName(val code: Int, val nameRes: Int) {
    HEADSET(1, StringRes.categoryHeadset),
    HEALTH(2, StringRes.categoryHealth),
    TV(3, StringRes.categoryTv),
    SMARTHOME(4, StringRes.categorySmartHome),
    PC(5, StringRes.categoryPc),
    PAD(6, StringRes.categoryPad),
    PHONE(7, StringRes.categoryPhone),
    PEN(8, StringRes.categoryPen),
    KEYBOARD(9, StringRes.categoryKeyboard),
    CAR(10, StringRes.categoryCar),
    MAC(11, StringRes.categoryMac),
    IPHONE(12, StringRes.categoryIphone),
    OTHER(0, StringRes.categoryPc);

    companion object {
        /**
         * Scans the entries in declaration order. Code 9 yields categoryKeyboard, while code 0
         * (OTHER) and an unlisted code such as 13 both give categoryPc.
         */
        fun getNameResByCode(code: Int): Int {
            return values().firstOrNull { it.code == code }?.nameRes ?: StringRes.categoryPc
        }
    }
}
