/*
 * Chooses the Glide view target for loading into an ImageView, based on the requested resource
 * class.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;

public class ViewTargetFactory {
    public ViewTarget createTarget(ImageView view, Class targetClass) {
        // Bitmap must match exactly, while any Drawable subclass, such as BitmapDrawable, gets the
        // drawable target. Any other class throws.
        if (Bitmap.class.equals(targetClass)) {
            return new BitmapImageViewTarget(view);
        } else if (Drawable.class.isAssignableFrom(targetClass)) {
            return new DrawableImageViewTarget(view);
        } else {
            throw new IllegalArgumentException("Unhandled class: " + targetClass + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
    }
}
