/*
 * Turns the platform Animatable2.AnimationCallback into overridable hooks. getPlatformCallback
 * lazily builds one anonymous callback that forwards each start and end event to this object's
 * onAnimationStart and onAnimationEnd, which subclasses override.
 */
package app.core;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class AnimationCallbackHolder {
    /**
     * Created on first request and then reused, so the instance passed to register can later be
     * passed to unregister.
     */
    Animatable2.AnimationCallback mPlatformCallback;

    public Animatable2.AnimationCallback getPlatformCallback() {
        if (this.mPlatformCallback == null) {
            this.mPlatformCallback = new Animatable2.AnimationCallback() {
                @Override // android.graphics.drawable.Animatable2.AnimationCallback
                public void onAnimationStart(Drawable drawable) {
                    AnimationCallbackHolder.this.onAnimationStart(drawable);
                }

                @Override // android.graphics.drawable.Animatable2.AnimationCallback
                public void onAnimationEnd(Drawable drawable) {
                    AnimationCallbackHolder.this.onAnimationEnd(drawable);
                }
            };
        }
        return this.mPlatformCallback;
    }

    /**
     * Both hooks do nothing by default, so a subclass may override just one.
     */
    public void onAnimationStart(Drawable drawable) {
    }

    public void onAnimationEnd(Drawable drawable) {
    }
}
