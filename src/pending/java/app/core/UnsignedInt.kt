/*
 * Holds an Int read as an unsigned 32-bit value for ordering and printing.
 */
package app.core

@JvmInline
value class UnsignedInt(
    val value: Int
) : Comparable<UnsignedInt> {

    override fun compareTo(other: UnsignedInt): Int = Integer.compareUnsigned(value, other.value)

    // 显示成无符号的 Long 形式
    override fun toString(): String {
        // Masking keeps the low 32 bits: -1 prints 4294967295.
        val unsignedValue = value.toLong() and 0xFFFFFFFFL
        return unsignedValue.toString()
    }

    companion object
}
