package app.core

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat

/**
 * Loads a drawable resource, vector drawables included, on every supported Android version.
 */
object DrawableLoader {

    /**
     * With the context's own theme, so theme attributes in the drawable resolve as in its views.
     */
    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? =
        AppCompatResources.getDrawable(context, resId)

    @JvmStatic
    fun getDrawable(context: Context, resId: Int, theme: Resources.Theme?): Drawable? =
        ResourcesCompat.getDrawable(context.resources, resId, theme)
}
