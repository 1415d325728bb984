/*
 * Checks how ControllerRegistry picks a BtCardProvider by package and device type when the
 * patterns use * as a wildcard.
 */
package app.core

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ControllerRegistryTest {

    /**
     * Minimal provider whose only behavior is its fixed map from package to device types.
     */
    private class Provider(private val patterns: Map<String, List<String>>) : BtCardProvider {
        override fun getPatterns() = patterns
        override fun jumpToDetail(device: Device) {}
        override fun handleClick(device: Device, shortcutId: String, data: Any) {}
    }

    @Test
    fun exactPackageAndTypeWinOverWildcardsWhateverTheOrder() {
        val anyApp = Provider(mapOf("*" to listOf("*")))
        val anyHeadset = Provider(mapOf("*" to listOf("HEADSET")))
        val melodyAll = Provider(mapOf("com.oplus.melody" to listOf("*")))
        val melodyHeadset = Provider(mapOf("com.oplus.melody" to listOf("HEADSET")))
        // Providers are listed from most general to most specific, so a first-match search would
        // return the wrong one. The assertions expect the most specific match in this order: exact
        // package and type, then exact package with any type, then any package with the exact
        // type, then any.
        val registry = ControllerRegistry(listOf(anyApp, anyHeadset, melodyAll, melodyHeadset))

        assertSame(melodyHeadset, registry.findController("com.oplus.melody", "HEADSET"))
        assertSame(melodyAll, registry.findController("com.oplus.melody", "WATCH"))
        assertSame(anyHeadset, registry.findController("other", "HEADSET"))
        assertSame(anyApp, registry.findController("other", "WATCH"))
        // When no pattern matches, the lookup returns null.
        assertNull(ControllerRegistry(listOf(melodyHeadset)).findController("other", "WATCH"))
    }
}
