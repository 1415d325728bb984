/*
 * Abstract test on a status object, plus a way to resolve continuation frames from that status.
 */
package app.core;

public abstract class Matcher2 {
    public abstract boolean matches(Object status);

    public abstract Continuation[] resolveFrames(Object status);
}
