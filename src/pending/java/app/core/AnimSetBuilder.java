/*
 * Collects TweenAnimator instances, pushes shared duration, interpolator and listener settings
 * onto them, and starts them together. The setters and addAnimator are ignored while started is
 * true. A shared adapter turns the per-animator callbacks into one start event and one end event
 * for the whole set. After the last end it clears started, so the set can be configured and
 * started again.
 */
package app.core;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimSetBuilder {
    public Interpolator interpolator;
    public AnimListener listener;
    public boolean started = false;
    /**
     * -1 means no shared duration; start overrides animator durations only when this value is zero
     * or more.
     */
    public long duration = -1;
    /**
     * Attached to each animator only when a listener is set at start time; its counters span one
     * run of the set.
     */
    public final AnimListenerAdapter listenerAdapter = new AnimListenerAdapter() {
        public boolean startNotified = false;
        public int endedCount = 0;

        @Override
        public void onAnimationStart(View view) {
            // Only the first animator to start reports, so the outer listener sees a single start
            // per run.
            if (this.startNotified) {
                return;
            }
            this.startNotified = true;
            AnimListener animListener = AnimSetBuilder.this.listener;
            if (animListener != null) {
                animListener.onAnimationStart(null);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            this.endedCount++;
            // Example: with three animators, the outer end fires on the third end callback, which
            // then resets both counters and started.
            if (this.endedCount != AnimSetBuilder.this.animators.size()) {
                return;
            }
            AnimListener animListener = AnimSetBuilder.this.listener;
            if (animListener != null) {
                animListener.onAnimationEnd(null);
            }
            resetState();
        }

        public void resetState() {
            this.endedCount = 0;
            this.startNotified = false;
            AnimSetBuilder.this.reset();
        }
    };
    public final ArrayList animators = new ArrayList();

    public void cancel() {
        if (!this.started) {
            return;
        }
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            ((TweenAnimator) it.next()).cancel();
        }
        this.started = false;
    }

    public void reset() {
        this.started = false;
    }

    public AnimSetBuilder addAnimator(TweenAnimator tweenAnimator) {
        if (!this.started) {
            this.animators.add(tweenAnimator);
        }
        return this;
    }

    /**
     * Schedules second to begin when first ends by using first's duration as its start delay; for
     * example, a 300 ms first animator gives second a 300 ms delay.
     */
    public AnimSetBuilder playSequentially(TweenAnimator first, TweenAnimator second) {
        this.animators.add(first);
        second.setStartDelay(first.getDuration());
        this.animators.add(second);
        return this;
    }

    public AnimSetBuilder setDuration(long duration) {
        if (!this.started) {
            this.duration = duration;
        }
        return this;
    }

    public AnimSetBuilder setInterpolator(Interpolator interpolator) {
        if (!this.started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public AnimSetBuilder setListener(AnimListener animListener) {
        if (!this.started) {
            this.listener = animListener;
        }
        return this;
    }

    public void start() {
        if (this.started) {
            return;
        }
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            TweenAnimator tweenAnimator = (TweenAnimator) it.next();
            if (this.duration >= 0) {
                tweenAnimator.setDuration(this.duration);
            }
            if (this.interpolator != null) {
                tweenAnimator.setInterpolator(this.interpolator);
            }
            if (this.listener != null) {
                tweenAnimator.setListener(this.listenerAdapter);
            }
            tweenAnimator.start();
        }
        this.started = true;
    }
}
