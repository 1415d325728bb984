/*
 * Float keyframe animation: the current value is computed from the current keyframe and its
 * interpolated progress. That value comes from the registered valueCallback when it supplies one,
 * and from linear interpolation otherwise.
 */
package app.core;

import java.util.List;

public class FloatKeyframeAnimation2 extends BaseKeyframeAnimation {
    public FloatKeyframeAnimation2(List list) {
        super(list);
    }

    public float getCurrentValue() {
        return evaluateKeyframe(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    public float evaluateKeyframe(Keyframe keyframe, float f) {
        Float f2;
        // Both values are required, even when a callback would supply the result.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        ValueCallback valueCallback = this.valueCallback;
        // A null callback or a null callback result falls back to lerp. For example, start 2, end
        // 6 and f 0.25 give 3.
        return (valueCallback == null || (f2 = (Float) valueCallback.getValueInternal(keyframe.startFrame, keyframe.endFrame, keyframe.startValue, keyframe.endValue, f, getLinearCurrentKeyframeProgress(), getProgress())) == null) ? MiscUtils.lerp(keyframe.getStartValueFloat(), keyframe.getEndValueFloat(), f) : f2.floatValue();
    }

    @Override
    public Float getValueAt(Keyframe keyframe, float f) {
        return Float.valueOf(evaluateKeyframe(keyframe, f));
    }
}
