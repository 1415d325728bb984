/*
 * Parses one shape's path from JSON into ShapeData: a start point, a closed flag, and a list of
 * cubic curve segments. The shared instance reads the closed flag and three point lists (vertices,
 * in tangents, out tangents) through PointReader with the given scale. Each pair of consecutive
 * vertices becomes a CubicCurveData whose control points are the vertices offset by their
 * tangents. A closed shape gets one extra segment back to the first vertex.
 */
package app.core;

import android.graphics.PointF;

import com.oplus.anim.parser.moshi.JsonReader;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeDataParser implements ValueParser2 {
    public static final ShapeDataParser instance = new ShapeDataParser();
    // Keys: closed flag, vertices, in tangents, out tangents
    public static final JsonReader.a_2 keyNames = JsonReader.a_2.a("c", "v", "i", "o");

    @Override
    public ShapeData parse(JsonReader reader, float scale) throws EOFException {
        // The shape object may arrive wrapped in an array; the END_ARRAY check after the object
        // mirrors this.
        if (reader.c0() == JsonReader.Token.BEGIN_ARRAY) {
            reader.i();
        }
        List<PointF> list = null;
        List<PointF> list2 = null;
        List<PointF> list3 = null;
        boolean closed = false;
        reader.l();
        while (reader.p()) {
            int index = reader.g0(keyNames);
            // The branches follow keyNames order: 0 sets closed, 1 fills list (vertices), 2 fills
            // list2 (in tangents), 3 fills list3 (out tangents), and any other index takes the
            // h0/j0 branch. A repeated key overwrites the earlier value.
            if (index == 0) {
                closed = reader.u();
            } else if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        reader.h0();
                        reader.j0();
                    } else {
                        list3 = PointReader.readPoints(reader, scale);
                    }
                } else {
                    list2 = PointReader.readPoints(reader, scale);
                }
            } else {
                list = PointReader.readPoints(reader, scale);
            }
        }
        reader.n();
        if (reader.c0() == JsonReader.Token.END_ARRAY) {
            reader.m();
        }
        // All three lists are required even for an empty shape. This check precedes the empty
        // case, so a missing key throws even when the vertex list would have been empty.
        if (list == null || list2 == null || list3 == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        }
        // No vertices gives start point (0,0), not closed and no curves, whatever closed flag was
        // parsed.
        if (list.isEmpty()) {
            return new ShapeData(new PointF(), false, Collections.emptyList());
        }
        // Curve k (k from 1) runs from vertex k-1 to vertex k, with first control vertex[k-1] +
        // out[k-1], second control vertex[k] + in[k], and end vertex[k]. For example, vertices
        // (0,0) and (10,0) with out[0]=(3,0) and in[1]=(-3,0) give controls (3,0) and (7,0),
        // ending at (10,0). A list2 or list3 shorter than the vertex list can throw
        // IndexOutOfBoundsException.
        int size = list.size();
        PointF pointF = list.get(0);
        List arrayList = new ArrayList(size);
        for (int i = 1; i < size; i++) {
            PointF pointF2 = list.get(i);
            int i2 = i - 1;
            PointF pointF3 = list.get(i2);
            PointF pointF4 = list3.get(i2);
            PointF pointF5 = list2.get(i);
            arrayList.add(new CubicCurveData(PointUtils.addPoints(pointF3, pointF4), PointUtils.addPoints(pointF2, pointF5), pointF2));
        }
        // The closing segment runs from the last vertex back to vertex 0, using out[last] and
        // in[0]. With a single vertex this is a curve from that vertex to itself.
        if (closed) {
            PointF pointF6 = list.get(0);
            int i3 = size - 1;
            PointF pointF7 = list.get(i3);
            PointF pointF8 = list3.get(i3);
            PointF pointF9 = list2.get(0);
            arrayList.add(new CubicCurveData(PointUtils.addPoints(pointF7, pointF8), PointUtils.addPoints(pointF6, pointF9), pointF6));
        }
        // The start point is vertex 0 itself. The curve count is size-1 for an open shape and size
        // for a closed one.
        return new ShapeData(pointF, closed, arrayList);
    }
}
