/*
 * Reads one shape object and returns the model for its type. It calls reader.l, then scans entries
 * until it finds the type, recording an optional integer on the way. It passes the reader to the
 * parser that the type selects. Finally it skips with reader.j0 whatever entries remain and calls
 * reader.n.
 */
package app.core;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

public abstract class ShapeParser2 {

    public static final JsonReader.a_2 SHAPE_OPTIONS = JsonReader.a_2.a("ty", "d");

    public static ContentModel parse(
            JsonReader reader,
            Composition composition) throws EOFException {

        String type = null;
        // d defaults to 2 and is passed only to the ellipse and polystar parsers. Because the scan
        // stops at the type, d is used only if it appears before the type.
        int d = 2;
        reader.l();
        // Stops at the type; the rest of the object is read by the matching parser.
        loop:
        while (reader.p()) {
            switch (reader.g0(SHAPE_OPTIONS)) {
                case 0:
                    type = reader.U();
                    break loop;
                case 1:
                    d = reader.I();
                    break;
                default:
                    // Any other entry met before the type is skipped with reader.h0, then
                    // reader.j0.
                    reader.h0();
                    reader.j0();
            }
        }

        // Without a type entry, no model is built and null is returned.
        if (type == null) {
            return null;
        }

        ContentModel model = null;

        switch (type) {
            case "gr":
                model = GroupShapeParser.parse(reader, composition);
                break;
            case "st":
                model = StrokeParser.parse(reader, composition);
                break;
            case "gs":
                model = GradientStrokeParser.parse(reader, composition);
                break;
            case "fl":
                model = FillParser.parse(reader, composition);
                break;
            case "gf":
                model = GradientParser.parseShape(reader, composition);
                break;
            case "tr":
                model = TransformParser.parse(reader, composition);
                break;
            case "sh":
                model = PathShapeParser.parse(reader, composition);
                break;
            case "el":
                model = EllipseParser.parse(reader, composition, d);
                break;
            case "rc":
                model = RectangleParser.parse(reader, composition);
                break;
            case "tm":
                model = TrimPathParser.parse(reader, composition);
                break;
            case "sr":
                model = PolystarParser.parse(reader, composition, d);
                break;
            case "mm":
                model = MergePathsParser.parse(reader);
                // Merge paths still produce a model, and a warning is also recorded on the
                // composition.
                composition.addWarning("Animation contains merge paths. Merge paths are only " +
                        "supported on KitKat+ and must be manually enabled by calling " +
                        "enableMergePathsForKitKatAndAbove().");
                break;
            case "rp":
                model = RepeaterParser.parse(reader, composition);
                break;
            case "rd":
                model = ShapeGroupParser.parse(reader, composition);
                break;
            default:
                // An unknown type is only logged. The model stays null, and the object's entries
                // are skipped below.
                AnimationLogger.warning("Unknown shape type " + type);
        }

        // Skips any entries the chosen parser did not read, so reader.n runs at the end of this
        // object whatever that parser consumed.
        while (reader.p()) {
            reader.j0();
        }
        reader.n();

        return model;
    }
}
