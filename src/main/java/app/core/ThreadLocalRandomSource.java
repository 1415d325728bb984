/*
 * Kotlin Random whose every draw is delegated to the calling thread's ThreadLocalRandom, fetched
 * again on each call. It holds no fields, so one instance can serve several threads, each drawing
 * from its own generator.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public long nextLong(long until) {
        return ThreadLocalRandom.current().nextLong(until);
    }

    @Override
    public long nextLong(long from, long until) {
        // ThreadLocalRandom throws IllegalArgumentException unless from is less than until.
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    public Random getImpl() {
        Intrinsics.checkNotNullExpressionValue(ThreadLocalRandom.current(), "current(...)");
        return (Random)ThreadLocalRandom.current();
    }

    @Override
    public double nextDouble(double until) {
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public int nextInt(int from, int until) {
        return ThreadLocalRandom.current().nextInt(from, until);
    }
}
