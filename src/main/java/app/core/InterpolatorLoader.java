/*
 * Stateless static helper that loads an Interpolator resource by id through
 * AnimationUtils.loadInterpolator.
 */
package app.core;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public abstract class InterpolatorLoader {
    public static Interpolator loadInterpolator(Context context, int id) {
        return AnimationUtils.loadInterpolator(context, id);
    }

}
