package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ViewTargetFactory {
    /**
     * Bitmap must match exactly, but any Drawable subclass is accepted. Every other class throws
     * IllegalArgumentException.
     */
    public ImageTarget createTarget(ImageView view, Class targetClass) {
        if (Bitmap.class.equals(targetClass)) {
            return new BitmapImageTarget(view);
        } else if (Drawable.class.isAssignableFrom(targetClass)) {
            return new DrawableImageTarget(view);
        } else {
            throw new IllegalArgumentException("Unhandled class: " + targetClass + ", try .as*(Class).transcode(ResourceTranscoder)");
        }
    }
}
