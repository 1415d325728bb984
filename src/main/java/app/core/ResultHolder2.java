/*
 * Holds a value and resolves it through a reusable LottieFrameInfo. computeValue loads the frame
 * fields into state and passes the filled state to getValue. The base getValue ignores that state
 * and returns value, so results vary with the frame only in subclasses that override getValue.
 */
package app.core;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class ResultHolder2 {

    /**
     * One instance is reused by every computeValue call, so its contents reflect only the latest
     * frame.
     */
    public final LottieFrameInfo state = new LottieFrameInfo();

    public Object value;
    public BaseKeyframeAnimation listener;

    public Object getValue(LottieFrameInfo valueState) {
        return this.value;
    }

    // Fills the shared state and resolves the value from it.
    public final Object computeValue(
            float start,
            float end,
            Object startValue,
            Object endValue,
            float fraction,
            float easedFraction,
            float totalFraction
    ) {
        return this.getValue(
                this.state.set(
                        start,
                        end,
                        startValue,
                        endValue,
                        fraction,
                        easedFraction,
                        totalFraction
                )
        );
    }

    public ResultHolder2(Object initialValue) {
        this.value = initialValue;
    }

    public final void setListener(BaseKeyframeAnimation listener) {
        this.listener = listener;
    }

    public ResultHolder2() {
        this.value = null;
    }
}
