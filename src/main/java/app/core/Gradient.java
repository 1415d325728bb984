/*
 * Holds a float array and an int array that share indexes, and getSize counts the int array.
 * interpolateTo overwrites this instance's arrays in place, index by index. At fraction alpha it
 * blends the two inputs' float entries with MiscUtils.lerp and their int entries with
 * GammaEvaluator.evaluate.
 */
package app.core;

import com.airbnb.lottie.utils.GammaEvaluator;
import com.airbnb.lottie.utils.MiscUtils;

public class Gradient {

    public final int[] positions;
    public final float[] colors;

    public Gradient(float[] colors, int[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    public int[] getPositions() {
        return positions;
    }

    public float[] getColors() {
        return colors;
    }

    public int getSize() {
        return positions.length;
    }

    /** Fills this gradient with the blend of the two given gradients at the given fraction. */
    public void interpolateTo(Gradient gradient1, Gradient gradient2, float alpha) {
        // Only the two inputs are compared here; this gradient's own arrays must be at least as
        // long, or the loop throws ArrayIndexOutOfBoundsException.
        if (gradient1.positions.length != gradient2.positions.length) {
            throw new IllegalArgumentException("Cannot interpolate between gradients. Lengths vary (" + gradient1.positions.length
                    + " vs " + gradient2.positions.length + ")");
        }
        for (int k = 0; k < gradient1.positions.length; k++) {
            colors[k] = MiscUtils.lerp(gradient1.colors[k], gradient2.colors[k], alpha);
            positions[k] = GammaEvaluator.evaluate(alpha, gradient1.positions[k], gradient2.positions[k]);
        }
    }
}
