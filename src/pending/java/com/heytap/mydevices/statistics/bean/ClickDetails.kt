package com.heytap.mydevices.statistics.bean

import core.DataModel

@DataModel
data class ClickDetails(
    val clickName: String,
    val clickAction: String
)
