/*
 * Builds a GradientFillModel from a reader. A loop's case numbers decide which local to fill:
 * name, gradient colors, opacity, gradient type, start and end points, fill type, or the hidden
 * flag. Locals start at defaults: WINDING fill, not hidden, and everything else null. After the
 * loop, a null opacity is replaced by a constant 100 keyframe. Case 1 runs an inner loop in which
 * the int read under option 0 is handed to parseGradientColor under option 1, so the result
 * depends on which option came first.
 */
package app.core;

import android.graphics.Path;

import com.oplus.anim.model.content.GradientType;
import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;
import java.util.Collections;

public abstract class GradientParser {
    public static final JsonReader.a_2 NAMES_OPTIONS = JsonReader.a_2.a("nm", "g", "o", "t", "s", "e", "r", "hd");
    public static final JsonReader.a_2 POINTS_OPTIONS = JsonReader.a_2.a("p", "k");

    public static GradientFillModel parseShape(JsonReader reader, AnimationComposition composition) throws EOFException {
        Path.FillType fillType = Path.FillType.WINDING;
        String name = null;
        IntegerAnimatable opacity = null;
        GradientType gradientType = null;
        GradientColorAnimatable gradientColor = null;
        PointAnimatable startPoint = null;
        PointAnimatable endPoint = null;
        boolean hidden = false;
        while (reader.p()) {
            switch (reader.g0(NAMES_OPTIONS)) {
                case 0:
                    name = reader.U();
                    break;
                case 1:
                    reader.l();
                    // Stays -1 if option 1 arrives before option 0, and parseGradientColor then
                    // receives -1. If option 0 comes first, it receives the number just read.
                    int points = -1;
                    while (reader.p()) {
                        int option = reader.g0(POINTS_OPTIONS);
                        if (option == 0) {
                            points = reader.I();
                        } else if (option != 1) {
                            reader.h0();
                            reader.j0();
                        } else {
                            gradientColor = AnimatableParser.parseGradientColor(reader, composition, points);
                        }
                    }
                    reader.n();
                    break;
                case 2:
                    opacity = AnimatableParser.parseInteger(reader, composition);
                    break;
                case 3:
                    // Example: a read value of 1 gives LINEAR. A value of 2, 0 or any other value
                    // gives RADIAL.
                    gradientType = reader.I() == 1 ? GradientType.LINEAR : GradientType.RADIAL;
                    break;
                case 4:
                    startPoint = AnimatableParser.parsePoint(reader, composition);
                    break;
                case 5:
                    endPoint = AnimatableParser.parsePoint(reader, composition);
                    break;
                case 6:
                    // A value of 1 keeps WINDING and any other value gives EVEN_ODD. If this case
                    // never runs, the fill stays WINDING.
                    fillType = reader.I() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                case 7:
                    hidden = reader.u();
                    break;
                default:
                    reader.h0();
                    reader.j0();
                    break;
            }
        }
        if (opacity == null) {
            // Opacity is the only field given a default. Name, gradient type, colors and both
            // points stay null when absent and go into the model as null.
            opacity = new IntegerAnimatable(Collections.singletonList(new ValueKeyframe(Integer.valueOf(100))));
        }
        // The two literal nulls fill model slots that this parser never sets.
        return new GradientFillModel(name, gradientType, fillType, gradientColor, opacity, startPoint, endPoint, null, null, hidden);
    }
}
