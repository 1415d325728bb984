/*
 * Reads a two-number point, bare or wrapped in a JSON array, into a ScaleXY.
 */
package app.core;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;

public class PointParser implements ValueParser {
    public static final PointParser INSTANCE = new PointParser();

    @Override
    public ScaleXY parse(JsonReader reader, float scale) throws EOFException {
        boolean isArray = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        // Extra values are skipped so endArray lines up; for [50, 80, 0] with scale 2, the 0 is
        // skipped and the result is (1.0, 1.6).
        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (isArray) {
            reader.endArray();
        }
        // Values are percentages, scaled by the given factor.
        return new ScaleXY(((x / 100.0F) * scale), (y / 100.0F) * scale);
    }
}
