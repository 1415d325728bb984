/*
 * Reads a Lottie transform from JSON into an AnimatableTransform, sending each short key to one
 * property parser and skipping unknown keys. After parsing, properties that are static and equal
 * to the identity (zero anchor, position, rotation and skew, unit scale) are set to null, while
 * the opacity values are kept as parsed. The static helpers perform these identity checks and
 * treat a missing animation as identity.
 */
package app.core;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public abstract class TransformParser {
    /**
     * selectName returns the index in this list: a anchor, p position, s scale, rz and r rotation,
     * o opacity, so and eo start and end opacity, sk skew, sa skew angle; an unmatched name goes
     * to the default branch.
     */
    public static JsonReader.Options NAMES = JsonReader.Options.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");
    public static JsonReader.Options KEY_NAMES = JsonReader.Options.of("k");

    /**
     * The static checks read the first keyframe's start value, so a static animation must hold at
     * least one keyframe.
     */
    public static boolean isZeroPositionAnimation(AnimatablePoint animation) {
        return animation == null || (animation.isStatic() && ((PointF) ((Keyframe) animation.getKeyframes().get(0)).startValue).equals(0.0f, 0.0f));
    }

    public static boolean isZeroPositionValue(AnimatableValue animationData) {
        // Split-dimension positions are never treated as zero, so they are always kept.
        return animationData == null || (!(animationData instanceof SplitDimensionValue) && animationData.isStatic() && ((PointF) ((Keyframe) animationData.getKeyframes().get(0)).startValue).equals(0.0f, 0.0f));
    }

    public static boolean isZeroFloatAnimation(AnimatableFloat animation) {
        return animation == null || (animation.isStatic() && ((Float) ((Keyframe) animation.getKeyframes().get(0)).startValue).floatValue() == 0.0f);
    }

    public static boolean isDefaultScaleAnimation(AnimatableScale animation) {
        return animation == null || (animation.isStatic() && ((ScaleValue) ((Keyframe) animation.getKeyframes().get(0)).startValue).equalsScale(1.0f, 1.0f));
    }

    public static boolean isZeroStartOpacity(AnimatableFloat animation) {
        return animation == null || (animation.isStatic() && ((Float) ((Keyframe) animation.getKeyframes().get(0)).startValue).floatValue() == 0.0f);
    }

    public static boolean isZeroStartRotation(AnimatableFloat animation) {
        return animation == null || (animation.isStatic() && ((Float) ((Keyframe) animation.getKeyframes().get(0)).startValue).floatValue() == 0.0f);
    }

    public static AnimatableTransform parseTransform(JsonReader reader, Composition composition) throws IOException {
        // The transform may arrive as a wrapping object or with the reader already inside one; a
        // leading BEGIN_OBJECT is consumed here and closed after the loop.
        boolean isNamed = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
        if (isNamed) {
            reader.beginObject();
        }
        AnimatablePoint anchorPoint = null;
        AnimatableValue position = null;
        AnimatableScale scale = null;
        AnimatableFloat rotation = null;
        AnimatableOpacity opacity = null;
        AnimatableFloat startOpacity = null;
        AnimatableFloat endOpacity = null;
        AnimatableFloat skew = null;
        AnimatableFloat skewAngle = null;
        while (reader.hasNext()) {
            switch (reader.selectName(NAMES)) {
                case 0:
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // Inside the anchor object only the "k" entry is parsed; any other name
                        // and its value are skipped.
                        if (reader.selectName(KEY_NAMES) != 0) {
                            reader.skipName();
                            reader.skipValue();
                        } else {
                            anchorPoint = PathParser.parsePath(reader, composition);
                        }
                    }
                    reader.endObject();
                    break;
                case 1:
                    position = PathParser.parsePosition(reader, composition);
                    break;
                case 2:
                    scale = ValueParser.parseScale(reader, composition);
                    break;
                // No break: after the warning, an rz value is parsed exactly like r, and a later r
                // or rz overwrites the earlier rotation.
                case 3:
                    composition.addWarning("Lottie doesn't support 3D layers.");
                case 4:
                    rotation = ValueParser.parseFloat(reader, composition, false);
                    // Rotation always gets a zero first keyframe
                    if (rotation.getKeyframes().isEmpty()) {
                        // The inserted keyframe holds 0 at both ends and runs to the composition's
                        // end frame.
                        rotation.getKeyframes().add(new Keyframe(composition, Float.valueOf(0.0f), Float.valueOf(0.0f), null, 0.0f, Float.valueOf(composition.getEndFrame())));
                    } else if (((Keyframe) rotation.getKeyframes().get(0)).startValue == null) {
                        rotation.getKeyframes().set(0, new Keyframe(composition, Float.valueOf(0.0f), Float.valueOf(0.0f), null, 0.0f, Float.valueOf(composition.getEndFrame())));
                    }
                    break;
                case 5:
                    opacity = ValueParser.parseOpacity(reader, composition);
                    break;
                case 6:
                    startOpacity = ValueParser.parseFloat(reader, composition, false);
                    break;
                case 7:
                    endOpacity = ValueParser.parseFloat(reader, composition, false);
                    break;
                case 8:
                    skew = ValueParser.parseFloat(reader, composition, false);
                    break;
                case 9:
                    skewAngle = ValueParser.parseFloat(reader, composition, false);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        if (isNamed) {
            reader.endObject();
        }
        // For example, a scale with one static keyframe of 1, 1 becomes null, as does a rotation
        // with one static keyframe of 0.
        if (isZeroPositionAnimation(anchorPoint)) {
            anchorPoint = null;
        }
        if (isZeroPositionValue(position)) {
            position = null;
        }
        if (isZeroFloatAnimation(rotation)) {
            rotation = null;
        }
        if (isDefaultScaleAnimation(scale)) {
            scale = null;
        }
        // Skew and skew angle use the rotation and opacity zero checks, whose bodies match
        // isZeroFloatAnimation.
        if (isZeroStartRotation(skew)) {
            skew = null;
        }
        if (isZeroStartOpacity(skewAngle)) {
            skewAngle = null;
        }
        return new AnimatableTransform(anchorPoint, position, scale, rotation, opacity, startOpacity, endOpacity, skew, skewAngle);
    }
}
