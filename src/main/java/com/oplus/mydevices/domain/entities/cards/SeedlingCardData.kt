/*
 * Immutable display values for one card, where every field defaults to empty text, zero or false,
 * so callers pass only the fields a card actually uses.
 */
package com.oplus.mydevices.domain.entities.cards

data class SeedlingCardData(
    val primaryInfo: String = "",
    val secondaryInfo: String = "",
    val icon: String = "",
    val buttonText: String = "",
    val isShowButton: Boolean = false,
    val deviceId: String = "",
    val capsuleType: String = "",
    val buttonTextColor: String = "",
    val backgroundColor: String = "",
    val batteryProgress: Int = 0,
    val capsuleInfoPrimaryText: String = "",
    val progressColor: String = "",
    val isShowBattery: Boolean = false,
    val isCardShowBattery: Boolean = false,
    val isReConnectable: Boolean = false,
    val isLowPower: Boolean = false
) {
}
