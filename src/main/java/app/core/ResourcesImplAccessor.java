/*
 * Reads the hidden mResourcesImpl field of Resources by reflection and caches the Field object
 * after the first lookup. getResourcesImplSafe wraps that read, logging the failure and returning
 * null when the field is missing or inaccessible.
 */
package app.core;

import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class ResourcesImplAccessor {

    public static Field resourcesImplField = null;

    /**
     * Reads the hidden {@code mResourcesImpl} field of {@link Resources} by reflection.
     */
    public static Object getResourcesImpl(Resources resources) throws NoSuchFieldException, IllegalAccessException {
        // The cache is unsynchronized, so concurrent first calls may each look up the field and
        // store an equivalent Field.
        if (resourcesImplField == null) {
            resourcesImplField = Resources.class.getDeclaredField("mResourcesImpl");
            resourcesImplField.setAccessible(true);
        }

        return resourcesImplField.get(resources);
    }

    public static Object getResourcesImplSafe(Resources resources) {
        try {
            return getResourcesImpl(resources);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("ResourcesClass", "failed to getResourcesImpl", e);
        }

        // Null is the only failure signal callers receive.
        return null;
    }
}
