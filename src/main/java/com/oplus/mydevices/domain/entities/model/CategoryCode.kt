package com.oplus.mydevices.domain.entities.model

/**
 * Smart-home device categories that have their own status text and switch. [type] is the
 * category code the smart-home server sends; [powerKey] is the id of the category's power
 * property and [statusKey] the id of the shortcut that carries its state.
 */
enum class CategoryCode(
    val type: String,
    val powerKey: String,
    val statusKey: String,
    val valueFormat: ValueFormat
) {
    LIGHT("light", "power_512_1", "power_512_1", ValueFormat.BOOL),
    TABLE_LAMP("lamp", "power_512_1", "power_512_1", ValueFormat.BOOL),
    AIR_CONDITIONING("airConditioner", "power_1536_1", "power_1536_1", ValueFormat.BOOL),
    CAMERA("camera", "power_11520_1", "power_11520_1", ValueFormat.BOOL),
    TV("tv", "castStatus", "castStatus", ValueFormat.ENUM),
    OTHER("", "", "", ValueFormat.STRING);

    companion object {
        /** The category of [code]; null or an unknown code gives OTHER. */
        @JvmStatic
        fun getCategoryCode(code: String?): CategoryCode =
            values().firstOrNull { it != OTHER && it.type == code } ?: OTHER
    }
}
