/*
 * Parses one shape object from Lottie animation JSON. It scans fields until it finds the "ty" type
 * string, recording the "d" number if it comes earlier. It then hands the reader, still inside the
 * object, to the parser for that type, which reads the remaining fields. Any fields left over are
 * skipped before the object is closed. If no type field appears, the result is null. An unknown
 * type logs a warning and also yields null.
 */
package app.core;

import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.Logger;

import java.io.IOException;

public abstract class ShapeParser3 {
    /**
     * selectName returns 0 for "ty", 1 for "d" and -1 for any other name.
     */
    public static JsonReader.Options SHAPE_OPTIONS = JsonReader.Options.of("ty", "d");

    public static ShapeContent parseShape(JsonReader jsonReader, ParseContext ParseContext) throws IOException {
        String str = null;
        jsonReader.beginObject();
        // Used only by the ellipse parser. It changes only if "d" comes before "ty":
        // {"d":3,"ty":"el"} passes 3, but {"ty":"el","d":3} passes the default 2.
        int d = 2;
        // Read until the shape type is known; the remaining fields are consumed by the specific parser
        while (jsonReader.hasNext()) {
            int index = jsonReader.selectName(SHAPE_OPTIONS);
            if (index == 0) {
                str = jsonReader.nextString();
                // Stopping here leaves the remaining fields unread, so the type-specific parser
                // can consume them.
                break;
            } else if (index != 1) {
                jsonReader.skipName();
                jsonReader.skipValue();
            } else {
                d = jsonReader.nextInt();
            }
        }
        if (str == null) {
            return null;
        }
        ShapeContent shape = null;
        // Stays -1 for unrecognized type strings, which sends them to the default branch.
        byte type = -1;
        switch (str) {
            case "el":
                type = 0;
                break;
            case "fl":
                type = 1;
                break;
            case "gf":
                type = 2;
                break;
            case "gr":
                type = 3;
                break;
            case "gs":
                type = 4;
                break;
            case "mm":
                type = 5;
                break;
            case "rc":
                type = 6;
                break;
            case "rp":
                type = 7;
                break;
            case "sh":
                type = 8;
                break;
            case "sr":
                type = 9;
                break;
            case "st":
                type = 10;
                break;
            case "tm":
                type = 11;
                break;
            case "tr":
                type = 12;
                break;
        }
        switch (type) {
            case 0:
                shape = ShapeItemParser.parseShapeItem(jsonReader, ParseContext, d);
                break;
            case 1:
                shape = FillParser.parseShape(jsonReader, ParseContext);
                break;
            case 2:
                shape = GradientFillParser.parseShape(jsonReader, ParseContext);
                break;
            case 3:
                shape = GroupParser.parseShape(jsonReader, ParseContext);
                break;
            case 4:
                shape = GradientStrokeParser.parseShape(jsonReader, ParseContext);
                break;
            case 5:
                shape = MergePathsParser.parseShape(jsonReader);
                // Besides parsing, merge paths record a warning on the parse context.
                ParseContext.addWarning("Animation contains merge paths. Merge paths are only supported on KitKat+ and must be manually enabled by calling enableMergePathsForKitKatAndAbove().");
                break;
            case 6:
                shape = RectangleParser.parseShape(jsonReader, ParseContext);
                break;
            case 7:
                shape = RepeaterParser.parseShape(jsonReader, ParseContext);
                break;
            case 8:
                shape = ShapeParser.parseShape(jsonReader, ParseContext);
                break;
            case 9:
                shape = PolystarParser.parseShape(jsonReader, ParseContext);
                break;
            case 10:
                shape = StrokeParser.parseShape(jsonReader, ParseContext);
                break;
            case 11:
                shape = TrimParser.parseShape(jsonReader, ParseContext);
                break;
            case 12:
                shape = TransformParser.parseTransform(jsonReader, ParseContext);
                break;
            // Unknown types leave shape null, but the object is still drained and closed below.
            default:
                Logger.warning("Unknown shape type " + str);
                break;
        }
        // Skips whatever the specific parser left unread, so endObject finds the closing brace.
        while (jsonReader.hasNext()) {
            jsonReader.skipValue();
        }
        jsonReader.endObject();
        return shape;
    }
}
