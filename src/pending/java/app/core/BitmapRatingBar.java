/*
 * A RatingBar whose measured width, once its helper has a sample tile bitmap, is the tile width
 * times the star count. The constructor checks the theme, then lets the helper read the view's
 * attributes before any measuring.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public class BitmapRatingBar extends RatingBar {
    public final RatingBarHelper bitmapHelper;

    public BitmapRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, StyleAttributes.ratingBarStyle);
    }

    public BitmapRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeChecker.checkTheme(this, getContext());
        this.bitmapHelper = new RatingBarHelper(this);
        this.bitmapHelper.loadFromAttributes(attrs, defStyleAttr);
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap sampleTile = this.bitmapHelper.getSampleTile();
        if (sampleTile != null) {
            // Example: a 24-pixel tile and 5 stars request 120 pixels, limited by the width spec;
            // the height keeps the superclass measurement.
            setMeasuredDimension(View.resolveSizeAndState(sampleTile.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
