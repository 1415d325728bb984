/*
 * Interpolates gradient keyframes into one Gradient object that is reused for every frame and
 * sized from the first keyframe's start value.
 */
package app.core;

import java.util.List;

public class VectorKeyframeAnimation
extends KeyframeAnimationBase {
    public final Gradient resultKeyframe;

    public VectorKeyframeAnimation(List list) {
        super(list);
        Gradient first = (Gradient)((AnimKeyframe)list.get(0)).startValue;
        // A null first start value gives a zero-length result.
        int n = first != null ? first.getSize() : 0;
        this.resultKeyframe = new Gradient(new float[n], new int[n]);
    }

    @Override
    public Gradient getValue(AnimKeyframe keyframe, float progress) {
        this.resultKeyframe.interpolateTo((Gradient)keyframe.startValue, (Gradient)keyframe.endValue, progress);
        // The same object is returned each time, so a caller keeping it sees it change on the next
        // call.
        return this.resultKeyframe;
    }
}
