/*
 * Card description read from JSON by Gson, plus fields set in code that tie it to a product and a
 * size spec.
 */
package com.oplus.mydevices.domain.entities.model

import com.google.gson.annotations.SerializedName

data class CardModel(
    @SerializedName("component")
    val component: String? = null,
    @SerializedName("layout")
    var layout: String,
    @SerializedName("logic")
    val logic: LogicModel? = null,
    @SerializedName("eventModel")
    val events: List<EventModel>? = emptyList(),
    var properties: List<Property>? = emptyList(),
    var layoutKey: String,
    var layoutVersion: Int = 0,
    var productId: String,
    var spec: CardSpec,
    var source: CardSource = CardSource.LOCAL
){
    fun getId():String{
        // Joins productId and the numeric spec with a bar; for example, product "abc" with MEDIUM
        // gives "abc|2".
        return "$productId|${spec.spec}"
    }
}
