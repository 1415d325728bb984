/*
 * Holds a keyframe list and builds a new ShapeKeyframeAnimation over it on each createAnimation
 * call.
 */
package app.core;

import java.util.List;

public class ShapeKeyframeProvider extends AnimatableValueBase {
    public ShapeKeyframeProvider(List list) {
        super(list);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new ShapeKeyframeAnimation(keyframes);
    }
}
