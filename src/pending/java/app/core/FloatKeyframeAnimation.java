/*
 * Animates a float across a list of keyframes. The current value comes from the current keyframe
 * and its interpolated progress, and an optional value callback can supply a value in place of
 * MiscUtils.lerp.
 */
package app.core;

import java.util.List;

public class FloatKeyframeAnimation extends AbstractListHolder<Float> {
    public FloatKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    public float getCurrentValue() {
        return getFloatValue(getCurrentKeyframe(), getInterpolatedProgress());
    }

    public float getFloatValue(ValueKeyframe<Float> keyframe, float keyframeProgress) {
        // Both ends must be set; a keyframe with either end null throws IllegalStateException
        // instead of being interpolated.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        // The callback receives the frame range, both end values, the interpolated and linear
        // keyframe progress, and the overall progress. Its result is used only when non-null; a
        // null result falls through to lerp.
        if (valueCallback != null) {
            Float value = valueCallback.computeValue(keyframe.startFrame, keyframe.endFrame,
                    keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearCurrentKeyframeProgress(), getProgress());
            if (value != null) {
                return value;
            }
        }

        return MiscUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
    }

    @Override
    public Float getValue(ValueKeyframe<Float> keyframe, float keyframeProgress) {
        return getFloatValue(keyframe, keyframeProgress);
    }
}
