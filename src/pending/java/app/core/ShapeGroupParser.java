/*
 * Reads the remaining entries of a JSON object, which the caller has already begun, into a
 * ShapeGroup. It collects a name, an animatable value parsed with its flag set true, and a hidden
 * flag, matched through GROUP_OPTIONS. Any other entry is skipped with reader.j0.
 */
package app.core;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

public abstract class ShapeGroupParser {

    public static final JsonReader.a_2 GROUP_OPTIONS = JsonReader.a_2.a("nm", "r", "hd");

    public static ShapeGroup parse(JsonReader reader, Composition composition) throws EOFException {
        String name = null;
        AnimatableValue path = null;
        boolean hidden = false;
        while (reader.p()) {
            switch (reader.g0(GROUP_OPTIONS)) {
                case 0:
                    name = reader.U();
                    break;
                case 1:
                    path = AnimatableValueParser.parseValue(reader, composition, true);
                    break;
                case 2:
                    hidden = reader.u();
                    break;
                default:
                    reader.j0();
                    break;
            }
        }
        // A hidden entry yields null instead of a group. Name and path stay null when they are
        // absent.
        return hidden ? null : new ShapeGroup(name, path);
    }
}
