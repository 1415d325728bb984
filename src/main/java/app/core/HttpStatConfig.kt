package app.core

/**
 * HTTP 统计配置
 */
data class HttpStatConfig @JvmOverloads constructor(
    val enable: Boolean = true,
    val statisticCaller: StatisticCaller? = null,
    val sampleRatio: Int = 1,
)
