/*
 * Draws a HomeCardView inside a separate overlay view and moves the overlay over a host rectangle.
 * alignToHost reads the card's window position and measured size, subtracts the host rectangle's
 * top-left corner, and corrects for the overlay's own scale about its centre before setting the
 * translation. onDraw paints the card under an identity matrix and then restores the canvas.
 * setCardViewElevation switches elevation on or off and reapplies both shadow colours from
 * resources.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

import com.oplus.mydevices.deviceui.devicecard.view.homecard.HomeCardView;

public final class CardOverlayView extends View {
    public final HomeCardView cardView;

    public CardOverlayView(Context context, HomeCardView homeCardView) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(homeCardView, "homeCardView");
        this.cardView = homeCardView;
    }

    /**
     * Worked example: card at window x 300, host left 100, measured width 200 and scaleX 0.9 give
     * offset 200 and scaleOffsetX (0.1*200)/2 = 10, so translationX is 190. With alignEnd and a
     * host width of 150, the card width minus the host width is added, giving 190 + 200 - 150 =
     * 240.
     */
    public final void alignToHost(Rect rect, boolean alignEnd) {
        Intrinsics.checkNotNullParameter(rect, "hostViewRect");
        int measuredWidth = this.cardView.getMeasuredWidth();
        int measuredHeight = this.cardView.getMeasuredHeight();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        int[] location = new int[2];
        this.cardView.getLocationInWindow(location);
        int offsetX = location[0] - rect.left;
        int offsetY = location[1] - rect.top;
        // Compensates for the view being scaled around its centre.
        float divisor = 2;
        float widthShrink = (1 - scaleX) * measuredWidth;
        float scaleOffsetX = widthShrink / divisor;
        float scaleOffsetY = ((1 - scaleY) * measuredHeight) / divisor;
        if (!alignEnd) {
            setTranslationX(((float) offsetX) - scaleOffsetX);
        } else {
            setTranslationX((((float) offsetX) - scaleOffsetX) + ((float) measuredWidth) - ((float) rect.width()));
        }
        setTranslationY(((float) offsetY) - scaleOffsetY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        int saveCount = canvas.save();
        // Replacing the canvas matrix with identity drops this view's translation and scale while
        // the card draws; restoreToCount then undoes both the save and the replacement.
        canvas.setMatrix(new Matrix());
        this.cardView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    public final void setCardViewElevation(boolean elevated) {
        // Elevation comes from an integer resource when elevated and is zero otherwise.
        setElevation(elevated ? (float) getResources().getInteger(ResIntegers.CARD_ELEVATION) : 0.0f);
        Resources resources = getResources();
        int ambientColorRes = ResColors.AMBIENT_SHADOW_COLOR;
        Context context = getContext();
        // A null context passes a null theme to getColor.
        Resources.Theme theme = context != null ? context.getTheme() : null;
        setOutlineAmbientShadowColor(resources.getColor(ambientColorRes, theme));
        int spotColorRes = ResColors.SPOT_SHADOW_COLOR;
        setOutlineSpotShadowColor(resources.getColor(spotColorRes, theme));
    }
}
