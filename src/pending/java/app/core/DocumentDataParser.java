/*
 * Reads one text-document JSON object from a Lottie JsonReader into a DocumentData. Each key is
 * matched against a fixed name table, and the key's position in that table selects the local
 * variable to fill. Keys not in the table go to reader.h0() and reader.j0(). Values whose keys
 * never appear keep the defaults set at the start of parse.
 */
package app.core;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.DocumentData.Justification;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;

public class DocumentDataParser implements ValueParser<DocumentData> {
    /**
     * Shared instance; parse keeps all its state in locals, so one instance serves every call.
     */
    public static final DocumentDataParser INSTANCE = new DocumentDataParser();
    /**
     * The index of each name is its case number in parse: t text, f font name, s size, j
     * justification, tr tracking, lh leading, ls baseline shift, fc color, sc stroke color, sw
     * stroke width, of stroke over fill. Reordering this list changes which field each key fills.
     */
    public static final JsonReader.Options FIELD_NAMES = JsonReader.Options.of(
            "t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of"
    );

    @Override
    public DocumentData parse(JsonReader reader, float scale) throws EOFException {
        // Defaults for absent keys: null text and font, CENTER justification, stroke drawn over
        // fill, and zero everywhere else.
        String text = null;
        String fontName = null;
        float fontSize = 0f;
        Justification justification = Justification.CENTER;
        int tracking = 0;
        float leading = 0f;
        float baselineShift = 0f;
        int color = 0;
        int strokeColor = 0;
        float strokeWidth = 0f;
        boolean strokeOverFill = true;

        reader.l();
        while (reader.p()) {
            switch (reader.selectName(FIELD_NAMES)) {
                case 0:
                    text = reader.U();
                    break;
                case 1:
                    fontName = reader.U();
                    break;
                case 2:
                    fontSize = (float) reader.x();
                    break;
                case 3:
                    int justificationInt = (int) reader.I();
                    // Out-of-range values fall back to CENTER. For example, -1 or any value above
                    // CENTER's ordinal gives CENTER, so the values() lookup below is always within
                    // bounds.
                    if (justificationInt > Justification.CENTER.ordinal() || justificationInt < 0) {
                        justification = Justification.CENTER;
                    } else {
                        justification = Justification.values()[justificationInt];
                    }
                    break;
                case 4:
                    tracking = (int) reader.I();
                    break;
                case 5:
                    leading = (float) reader.x();
                    break;
                case 6:
                    baselineShift = (float) reader.x();
                    break;
                case 7:
                    color = JsonParsers.readColor(reader);
                    break;

                case 8:
                    strokeColor = JsonParsers.readColor(reader);
                    break;

                case 9:
                    strokeWidth = (float) reader.x();
                    break;
                case 10:
                    strokeOverFill = reader.u();
                    break;
                // Any name the table does not match lands here, and the loop then moves on to the
                // next key.
                default:
                    reader.h0();
                    reader.j0();
            }
        }
        reader.n();

        return new DocumentData(text, fontName, fontSize, justification, tracking, leading, baselineShift, color, strokeColor,
                strokeWidth, strokeOverFill);
    }
}
