/*
 * Static pass-through to Resources.getValueForDensity, which fills the caller's TypedValue for the
 * given id and density.
 */
package app.core;

import android.content.res.Resources;
import android.util.TypedValue;

public abstract class ResourceDensityUtils {
    public static void getValueForDensity(Resources resources, int id, int density, TypedValue typedValue, boolean resolveRefs) {
        resources.getValueForDensity(id, density, typedValue, resolveRefs);
    }
}
