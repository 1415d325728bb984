/*
 * Keyframe value holder for shapes; createAnimation passes its keyframes to a new
 * VectorKeyframeAnimation.
 */
package app.core;

import java.util.List;

public class ShapeKeyframeAnimation extends KeyframeValue {
    public ShapeKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new VectorKeyframeAnimation(this.keyframes);
    }
}
