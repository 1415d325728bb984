/*
 * Reads a color from JSON as red, green, blue and an optional alpha number, either bare or wrapped
 * in an array, and returns it as a packed ARGB integer. One shared INSTANCE is exposed, and it
 * keeps no state between calls.
 */
package app.core;

import android.graphics.Color;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public class ColorParser implements ValueParser2 {
    public static final ColorParser INSTANCE = new ColorParser();

    @Override
    public Integer parse(JsonReader jsonReader, float scale) throws IOException {
        boolean isArray = jsonReader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (isArray) {
            jsonReader.beginArray();
        }
        double x = jsonReader.nextDouble();
        double x2 = jsonReader.nextDouble();
        double x3 = jsonReader.nextDouble();
        // Alpha is read only when a fourth number follows; otherwise it defaults to 1.0.
        double x4 = jsonReader.peek() == JsonReader.Token.NUMBER ? jsonReader.nextDouble() : 1.0d;
        if (isArray) {
            jsonReader.endArray();
        }
        // Components given in the 0..1 range are scaled up to 0..255
        if (x <= 1.0d && x2 <= 1.0d && x3 <= 1.0d) {
            x *= 255.0d;
            x2 *= 255.0d;
            x3 *= 255.0d;
            if (x4 <= 1.0d) {
                x4 *= 255.0d;
            }
        }
        // Casting truncates rather than rounds, so green 0.5 scales to 127.5 and becomes 127.
        return Color.argb((int) x4, (int) x, (int) x2, (int) x3);
    }
}
