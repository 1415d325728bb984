/*
 * Static wrappers around Kotlin standard-library collection functions, callable from Java through
 * @JvmStatic; most forward their arguments to one library call, and some pairs, such as emptyList
 * and empty or listOf and asList, do the same thing under two names.
 */
package app.core

/**
 * The collection helpers of the Kotlin standard library, reachable from Java and Kotlin under one
 * name.
 */
object CollectionUtils {

    @JvmStatic
    fun <T> emptyList(): List<T> = kotlin.collections.emptyList()

    @JvmStatic
    fun <T> empty(): List<T> = kotlin.collections.emptyList()

    /**
     * asList wraps the vararg array in a fixed-size view instead of copying its elements.
     */
    @JvmStatic
    fun <T> listOf(vararg elements: T): List<T> = elements.asList()

    @JvmStatic
    fun <T> asList(vararg elements: T): List<T> = elements.asList()

    /**
     * Nulls are dropped: listOfNotNull("a", null, "b") gives [a, b], and all nulls give an empty
     * list.
     */
    @JvmStatic
    fun <T : Any> listOfNotNull(vararg elements: T?): List<T> = elements.filterNotNull()

    @JvmStatic
    fun <T> singletonList(element: T): List<T> = java.util.Collections.singletonList(element)

    @JvmStatic
    fun <T> singleton(element: T): Set<T> = java.util.Collections.singleton(element)

    @JvmStatic
    fun <T> toList(iterable: Iterable<T>): List<T> = iterable.toList()

    @JvmStatic
    fun <T> toList(array: Array<out T>): List<T> = array.toList()

    @JvmStatic
    fun <T> toMutableList(iterable: Iterable<T>): MutableList<T> = iterable.toMutableList()

    @JvmStatic
    fun <T> toSet(iterable: Iterable<T>): Set<T> = iterable.toSet()

    /**
     * Unlike toList, the result is always a new ArrayList, separate from the source.
     */
    @JvmStatic
    fun <T> copyOf(iterable: Iterable<T>): List<T> = ArrayList(iterable.toList())

    /**
     * Throws NoSuchElementException on an empty list, as last does; firstOrNull returns null
     * instead, also for a null list.
     */
    @JvmStatic
    fun <T> first(list: List<T>): T = list.first()

    @JvmStatic
    fun <T> last(list: List<T>): T = list.last()

    @JvmStatic
    fun <T> firstOrNull(list: List<T>?): T? = list?.firstOrNull()

    @JvmStatic
    fun <T> getOrNull(list: List<T>, index: Int): T? = list.getOrNull(index)

    /** The smallest element, or null for an empty collection. */
    @JvmStatic
    fun <T : Comparable<T>> elementOrNull(iterable: Iterable<T>): T? = iterable.minOrNull()

    /**
     * Only a Collection gives its real size; any other Iterable yields default without being
     * walked, so a plain Iterable of five items with default 10 gives 10.
     */
    @JvmStatic
    fun <T> sizeOrDefault(iterable: Iterable<T>, default: Int): Int =
        if (iterable is Collection<*>) iterable.size else default

    @JvmStatic
    fun <T> collectionSizeOrDefault(iterable: Iterable<T>, default: Int): Int = sizeOrDefault(iterable, default)

    @JvmStatic
    fun <T> sortedWith(iterable: Iterable<T>, comparator: Comparator<in T>): List<T> = iterable.sortedWith(comparator)

    @JvmStatic
    fun <T> plus(collection: Collection<T>, elements: Iterable<T>): List<T> = collection + elements

    @JvmStatic
    fun <T> addAll(collection: MutableCollection<in T>, elements: Iterable<T>): Boolean = collection.addAll(elements)

    /**
     * Skipping more than the size gives an empty list; a negative n throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun <T> drop(iterable: Iterable<T>, n: Int): List<T> = iterable.drop(n)

    @JvmStatic
    fun <T> distinct(iterable: Iterable<T>): List<T> = iterable.distinct()

    @JvmStatic
    fun <T> flatten(iterable: Iterable<Iterable<T>>): List<T> = iterable.flatten()

    @JvmStatic
    fun <T> orEmpty(list: List<T>?): List<T> = list.orEmpty()

    /** Joins the values with commas, as one header line carries several values. */
    @JvmStatic
    fun join(values: Iterable<Any?>): String = values.joinToString(",")
}
