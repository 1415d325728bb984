/*
 * Reads a point from animation JSON by passing the reader and scale to AnimJsonUtils.readPoint,
 * through one shared instance.
 */
package app.core;

import android.graphics.PointF;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;

public class PointFParser implements ValueParser2<PointF> {
    public static final PointFParser INSTANCE;
    static {
        INSTANCE = new PointFParser();
    }

    @Override
    public PointF parse(JsonReader reader, float scale) throws EOFException {
        return AnimJsonUtils.readPoint(reader, scale);
    }
}
