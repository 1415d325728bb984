/*
 * Card size and variant codes, where each @SerializedName string repeats the numeric spec, so Gson
 * reads and writes a constant as its code in string form.
 */
package com.oplus.mydevices.domain.entities.model

import com.google.gson.annotations.SerializedName

enum class CardSpec(val spec: Int) {
    @SerializedName("1")
    SMALL(1),

    @SerializedName("2")
    MEDIUM(2),

    @SerializedName("3")
    LARGE(3),

    @SerializedName("4")
    SMALL_PACKER(4),

    @SerializedName("5")
    MEDIUM_PACKER(5),

    @SerializedName("6")
    EMPTY_SMALL(6),

    @SerializedName("7")
    EMPTY_MEDIUM(7),

    @SerializedName("8")
    EMPTY_LARGE(8),

    @SerializedName("9")
    NO_BIND_SMALL(9),

    @SerializedName("10")
    NO_BIND_MEDIUM(10),

    @SerializedName("11")
    NO_BIND_LARGE(11),

    @SerializedName("12")
    CTRL_CENTER(12),

    @SerializedName("13")
    LITE_CARD(13),

    @SerializedName("14")
    MICRO_CARD(14),

    @SerializedName("15")
    MINI_DESK_CARD(15),

    @SerializedName("16")
    NO_AUTH_SMALL(16),

    @SerializedName("17")
    NO_AUTH_MEDIUM(17),

    /**
     * The fallback constant for codes that are not listed, serialized as "-1".
     */
    @SerializedName("-1")
    OTHER(-1);

    companion object{
        /**
         * Maps an integer back to its constant by matching spec; any value with no match, such as
         * 0 or 18, returns OTHER.
         */
        fun from(value:Int): CardSpec {
            return values().find {
                it.spec == value
            }?: OTHER
        }
    }
}
