package com.oplus.mydevices.domain.entities.model

import java.util.HashMap

//被动逻辑部分
data class PassiveItem(
    val id: String, val value: Any? = null,
    val type: PassiveType = PassiveType.OTHER, val attr: HashMap<String, String> = HashMap()
)
