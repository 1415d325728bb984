package app.core

/**
 * The host programs that draw the cards (the lite-card hosts trusted by DeviceLiteCardWidgetProvider
 * and the card engine): a device icon shared by content URI is granted to, and revoked from, each.
 */
object PackageConfig {
    val grantPackages: List<String> = listOf(
        "com.android.systemui",
        "com.oplus.pantanal.ums",
        "com.oplus.wallpapers",
        "com.oplus.smartengine"
    )

    val revokePackages: List<String> get() = grantPackages
}
