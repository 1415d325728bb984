/*
 * Models a Long arithmetic progression with a nonzero step. first is start, last comes from
 * getProgressionLastElement, and iteration delegates to LongProgressionIterator over first, last
 * and step.
 */
package app.core

internal abstract class LongProgression(
    start: Long,
    endInclusive: Long,
    val step: Long
) : Iterable<Long> {

    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }


    val first: Long = start

    val last: Long = getProgressionLastElement(start, endInclusive, step)

    override fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

}
