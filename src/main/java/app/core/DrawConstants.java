/*
 * Holds shared boxed numbers, scratch objects and default drawing resources as interface fields,
 * created once when the interface is first initialized. The PointF and ScaleXY fields are single
 * mutable instances shared by every user, so a caller writing into one overwrites what another
 * caller stored there.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.airbnb.lottie.value.ScaleXY;

public interface DrawConstants {
    Integer MODE_ONE = 1;
    Integer MODE_TWO = 2;
    Integer MODE_THREE = 3;
    Integer MODE_FOUR = 4;
    Integer MODE_FIVE = 5;
    PointF SCRATCH_POINT_A = new PointF();
    PointF SCRATCH_POINT_B = new PointF();
    Float SIZE_LARGE = 15.0f;
    Float SIZE_XLARGE = 16.0f;
    Float SIZE_XXLARGE = 17.0f;
    PointF SCRATCH_POINT_C = new PointF();
    PointF SCRATCH_POINT_D = new PointF();
    Float ZERO_FLOAT = 0.0f;
    PointF SCRATCH_POINT_E = new PointF();
    ScaleXY SCRATCH_HELPER = new ScaleXY();
    Float ONE_FLOAT = 1.0f;
    /**
     * DEFAULT_OFFSET and DEFAULT_SPACING both refer to the same 0.0f box as ZERO_FLOAT.
     */
    Float DEFAULT_OFFSET = ZERO_FLOAT;
    Float DEFAULT_SPACING = DEFAULT_OFFSET;
    Float VALUE_2F = 2.0f;
    Float VALUE_3F = 3.0f;
    Float VALUE_4F = 4.0f;
    Float VALUE_5F = 5.0f;
    Float VALUE_6F = 6.0f;
    Float VALUE_7F = 7.0f;
    Float VALUE_8F = 8.0f;
    Float VALUE_9F = 9.0f;
    Float VALUE_10F = 10.0f;
    Float VALUE_11F = 11.0f;
    Float VALUE_12F = 12.0f;
    Float VALUE_12_1F = 12.1f;
    Float VALUE_13F = 13.0f;
    Float VALUE_14F = 14.0f;
    /**
     * The three alias fields refer to the same boxed 15, 16 and 17 values as SIZE_LARGE,
     * SIZE_XLARGE and SIZE_XXLARGE.
     */
    Float SIZE_LARGE_ALIAS = SIZE_LARGE;
    Float SIZE_XLARGE_ALIAS = SIZE_XLARGE;
    Float SIZE_XXLARGE_ALIAS = SIZE_XXLARGE;
    Float VALUE_18F = 18.0f;
    ColorFilter DEFAULT_COLOR_FILTER = new ColorFilter();
    Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];
    Typeface DEFAULT_TYPEFACE = Typeface.DEFAULT;
    /**
     * A 1x1 ALPHA_8 bitmap, allocated eagerly when the interface initializes.
     */
    Bitmap PLACEHOLDER_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    CharSequence DYNAMIC_TEXT_LABEL = initDynamicTextLabel();

    static CharSequence initDynamicTextLabel() {
        return "dynamic_text";
    }
}
