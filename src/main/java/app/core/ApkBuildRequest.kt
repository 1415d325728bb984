package app.core

/**
 * The build that a cloud-config instance is made for: product, channel, build number, region, adg
 * and custom parameters. Equal requests share one instance.
 */
data class ApkBuildRequest(
    val productId: String,
    val channelId: String,
    val buildNo: String,
    val region: String,
    val adg: String,
    val customParams: Map<String, String>
)
