package com.oplus.mydevices.domain.entities.model

import java.util.HashMap

//逻辑结果
data class LogicResult(val viewId: String, val attrs: HashMap<String, String>)
