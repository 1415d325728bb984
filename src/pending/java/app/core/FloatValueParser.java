/*
 * Parses one JSON number as the float from PointReader.readFloat multiplied by the scale; for
 * example, 2.5 at scale 2 gives 5.0.
 */
package app.core;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

public class FloatValueParser
implements ValueParser2 {
    public static final FloatValueParser instance = new FloatValueParser();

    @Override
    public Float parse(JsonReader reader, float scale) throws EOFException {
        return PointReader.readFloat(reader) * scale;
    }
}
