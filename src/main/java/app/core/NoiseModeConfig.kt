/*
 * Lists the fixed noise modes, each pairing an id and a display name with its numeric mode value.
 */
package app.core

data class NoiseModeConfig(
    val id: String,
    val name: String,
    val modeValue: Int
) {
    companion object {
        val modes = listOf(
            NoiseModeConfig("1", "关闭", 1),
            NoiseModeConfig("2", "通透", 2),
            NoiseModeConfig("5", "降噪", 5),
            NoiseModeConfig("10", "自适应", 10)
        )
    }
}
