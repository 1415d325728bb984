/*
 * Gson model pairing the JSON "initiative" and "passive" arrays into two lists.
 */
package com.oplus.mydevices.domain.entities.model

import com.google.gson.annotations.SerializedName

data class ActiveItem(
    @SerializedName("initiative")
    val initiatives: List<InitiativeItem>,
    @SerializedName("passive")
    val passives: List<PassiveItem>
)
