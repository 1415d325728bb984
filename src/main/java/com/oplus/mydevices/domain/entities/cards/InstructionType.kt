/*
 * Each constant carries a hyphenated instruction name, and CAR_HORN_AND_FLASH joins two names with
 * "&&". SEPARATOR is that same hyphen, and CLOSE 0 and OPEN 1 encode closed and open states.
 */
package com.oplus.mydevices.domain.entities.cards

enum class InstructionType(val instName: String) {
    CAR_ENGINE("CAR-ENGINE"),
    CAR_DOOR("CAR-DOOR"),
    ALL_WINDOW("ALL-WINDOW"),
    LEFT_FRONT_WINDOW("LEFT-FRONT-WINDOW"),
    RIGHT_FRONT_WINDOW("RIGHT-FRONT-WINDOW"),
    LEFT_BACK_WINDOW("LEFT-BACK-WINDOW"),
    RIGHT_BACK_WINDOW("RIGHT-BACK-WINDOW"),
    SUNROOF("SUNROOF"),
    CAR_BOOT("CAR-BOOT"),
    CAR_HORN("CAR-HORN"),
    DOUBLE_FLASH("DOUBLE-FLASH"),
    AC_TEMP("AC-TEMP"),
    ACTIVE_CAR("ACTIVE-CAR"),
    CAR_HORN_AND_FLASH("CAR-HORN&&DOUBLE-FLASH"),
    LOCK_CAR("LOCK-CAR");

    companion object {
        const val SEPARATOR = "-"

        // 闭合
        const val CLOSE = 0

        // 开启
        const val OPEN = 1
    }
}
