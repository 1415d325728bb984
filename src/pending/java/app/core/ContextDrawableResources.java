/*
 * Resources wrapper that reports each drawable it loads to DrawableManager, together with the
 * context it was created for.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextDrawableResources extends WrappedResources {
   /**
    * Held weakly, so this wrapper does not keep the context alive; once the context is collected,
    * drawables still load but are no longer reported.
    */
   public final WeakReference contextRef;

   public ContextDrawableResources(Context context, Resources resources) {
      super(resources);
      this.contextRef = new WeakReference(context);
   }

   public Drawable getDrawable(int id) {
      Drawable drawable = this.loadDrawable(id);
      Context context = (Context)this.contextRef.get();
      if (drawable != null && context != null) {
         DrawableManager.get().onDrawableLoaded(context, id, drawable);
      }

      return drawable;
   }
}
