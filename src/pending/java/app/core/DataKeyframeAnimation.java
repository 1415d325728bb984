/*
 * Interpolates GradientColors between keyframes into one shared instance, whose size is taken from
 * the first keyframe's start value.
 */
package app.core;

import java.util.List;

public class DataKeyframeAnimation extends AbstractListHolder {
    public final GradientColors gradientColors;

    public DataKeyframeAnimation(List keyframes) {
        super(keyframes);
        int i = 0;
        // An empty list throws here, and a null start value leaves the shared gradient with size
        // zero.
        GradientColors gradientColors = (GradientColors) ((ValueKeyframe) keyframes.get(0)).startValue;
        if (gradientColors != null) {
            i = gradientColors.getSize();
        }
        this.gradientColors = new GradientColors(new float[i], new int[i]);
    }

    @Override
    public GradientColors getValueAt(ValueKeyframe keyframe, float f) {
        GradientColors gradientColors = this.gradientColors;
        // Every call overwrites and returns the same object, so a caller that keeps a result must
        // copy it before the next call.
        gradientColors.lerp((GradientColors) keyframe.startValue, (GradientColors) keyframe.endValue, f);
        return gradientColors;
    }
}
