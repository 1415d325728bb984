/*
 * Holds mutable static density values and converts between px and dp by dividing or multiplying by
 * baseDpi.
 */
package app.core;

public abstract class DensityUtils {
    public static float baseDpi = 160.0f;
    public static float defaultDensityDp = 0.1f;
    public static float inverseDensityFactor = 0.008333334f;

    public static float pxToDp(float px) {
        return px / baseDpi;
    }

    public static float dpToPx(float f) {
        return f * baseDpi;
    }

    public static void setDensity(float density) {
        // For example, density 2.0 gives baseDpi 2.0 × 55 + 0.5 = 110.5. The next line then reads
        // this new value, so defaultDensityDp becomes 0.1 / 110.5.
        baseDpi = (density * 55.0f) + 0.5f;
        defaultDensityDp = pxToDp(0.1f);
    }

    public static void setInverseDensityFactor(float density) {
        inverseDensityFactor = density;
    }

    public static float computeScale(float f) {
        // A linear map of the normalized input: a normalized value of 1.0 gives 2.86 + 2.2141 =
        // 5.0741.
        return (ScaleMath.normalizeScale(f) * 2.8600001f) + 2.2141f;
    }
}
