/*
 * Array utilities that create a new array with the receiver's runtime component type, compute a
 * deep content hash, and check an end index.
 */
package app.core

fun <T> Array<out T>.newArrayOfSameType(size: Int): Array<T> = java.lang.reflect.Array.newInstance(this::class.java.componentType, size) as Array<T>

fun Array<out Any?>.deepHashCode(): Int {
    return java.util.Arrays.deepHashCode(this)
}

fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}
