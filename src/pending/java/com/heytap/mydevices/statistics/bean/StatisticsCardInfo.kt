package com.heytap.mydevices.statistics.bean

import core.DataModel

/**
 * Pairs a card type code with a model id for statistics records.
 */
@DataModel
data class StatisticsCardInfo(val typeCode: String, val modelId: String)
