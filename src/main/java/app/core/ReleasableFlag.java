/*
 * Guards an object against use after release. The owner calls setReleased(true), and every later
 * checkNotReleased throws IllegalStateException. create returns the implementation backed by a
 * volatile field, so a release on one thread is seen by checks on other threads.
 */
package app.core;

public abstract class ReleasableFlag {
    public abstract void checkNotReleased();

    public abstract void setReleased(boolean released);

    public static ReleasableFlag create() {
        return new ReleasableFlagImpl();
    }

    public static class ReleasableFlagImpl extends ReleasableFlag {
        public volatile boolean released;

        public ReleasableFlagImpl() {
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void checkNotReleased() {
            if (this.released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
