package com.oplus.mydevices.domain.entities.model

import com.google.gson.annotations.SerializedName

//逻辑json数据
data class LogicModel(
    @SerializedName("default") val defaults: List<DefaultItem>? = null,
    @SerializedName("active") val actives: List<ActiveItem>? = null
)
