/*
 * Animates an integer across keyframes. The current keyframe and the interpolated progress from
 * the base animation feed computeIntValue. If a value callback is set, it may override the result.
 * Otherwise the value is interpolated between the keyframe's start and end values, and a keyframe
 * missing either value throws.
 */
package app.core;

import java.util.List;

public class IntegerKeyframeAnimation extends BaseKeyframeAnimation<Integer, Integer> {

    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    public int getCurrentIntValue() {
        return computeIntValue(this.getCurrentKeyframe(), getInterpolatedProgress());
    }

    public int computeIntValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        final int startValue = keyframe.startValue;
        final int endValue = keyframe.endValue;
        if (this.valueCallback != null) {
            Integer value = this.valueCallback.resolveValue(keyframe.startFrame, keyframe.endFrame, startValue, endValue, keyframeProgress, getLinearProgress(), getProgress());
            if (value != null) {
                return value;
            }
        }

        // Progress outside 0..1 is clamped first, so a progress of 1.3 on a 10-to-20 keyframe
        // reaches the interpolator as 1.
        return IntInterpolator.interpolate(MiscUtils.clamp(keyframeProgress, 0f, 1f), startValue, endValue);
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return computeIntValue(keyframe, keyframeProgress);
    }
}
