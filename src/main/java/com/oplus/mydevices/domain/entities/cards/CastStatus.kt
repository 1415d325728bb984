package com.oplus.mydevices.domain.entities.cards

/**
 * Card 投屏状态
 *
 * @property value 状态枚举int值
 */
enum class CastStatus(val value: Int) {
    /**
     * 不可点击，不显示加载效果
     */
    DISABLED(0),

    /**
     * OFF，可点击，不显示加载效果
     */
    OFF(1),

    /**
     * 可点击，显示加载效果
     */
    OPENING(2),

    /**
     * ON，可点击，不显示加载效果
     */
    ON(3),

    /**
     * 可点击，显示加载效果
     */
    CLOSING(4);

    companion object {
        /**
         * From value
         *
         * Value 转为 CastStatus 枚举类型
         * @param value 转换的值
         * @param onOff  为false时value为开关值(0/1)，会转换为OFF/ON
         * @return 对应的CastStatus，value不是数字或找不到时为null
         */
        fun fromValue(value: Any, onOff: Boolean = true): CastStatus? {

            // A non-Number value such as the String "3" gives null. Fractions are truncated, so
            // 3.7 becomes 3 (ON).
            var intValue = (value as? Number)?.toInt() ?: run {
                return null
            }
            if (!onOff) {
                // Switch values map as 1 → 3 (ON) and 0 → 1 (OFF). Any other value passes through
                // unchanged, so 2 still yields OPENING.
                intValue = when (intValue) {
                    1 -> 3 //开关值1 -> ON
                    0 -> 1   //开关值0 -> OFF
                    else -> {
                        intValue
                    }
                }
            }

            // A value with no matching entry, such as 5, yields null.
            return entries.find { it.value == intValue }
        }
    }
}
