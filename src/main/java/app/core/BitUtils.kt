package app.core

/** Menu and option flags kept as bits of one Int. */
object BitUtils {
    /** The two flags together. */
    @JvmStatic
    fun select(first: Int, second: Int): Int = first or second

    @JvmStatic
    fun hasFlag(value: Int, flag: Int): Boolean = value and flag == flag
}
