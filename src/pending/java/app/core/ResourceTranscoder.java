/*
 * A ResourceDecoder for Drawables. handles delegates to isAllowed, which accepts every Drawable
 * here. transform delegates to toResource, which wraps the Drawable with
 * DrawableResources.fromDrawable and ignores the two sizes and the options. Subclasses can
 * override either hook.
 */
package app.core;

import android.graphics.drawable.Drawable;

public class ResourceTranscoder implements ResourceDecoder {
  @Override
  public ResourceResult transform(Object obj, int i, int i2, DecodeOptions decodeOptions) {
   // The cast makes a non-Drawable input throw ClassCastException, here and in handles.
   return toResource((Drawable) obj, i, i2, decodeOptions);
  }

  @Override
  public boolean handles(Object obj, DecodeOptions decodeOptions) {
    return isAllowed((Drawable) obj, decodeOptions);
  }

  public ResourceResult toResource(Drawable drawable, int i, int i2, DecodeOptions decodeOptions) {
    return DrawableResources.fromDrawable(drawable);
  }

  public boolean isAllowed(Drawable drawable, DecodeOptions decodeOptions) {
    return true;
  }
}
