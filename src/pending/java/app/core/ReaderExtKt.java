/*
 * Reader helpers. copyTo streams chars to a Writer through a buffer and returns how many were
 * written. readText collects a whole reader into a String through copyTo. forEachLine passes each
 * line of a buffered view of the reader to an action and closes the reader afterwards. The
 * default-argument bridge fills in a buffer size of 8192.
 */
package app.core;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

public abstract class ReaderExtKt {
    public static final long copyTo(Reader receiver, Writer out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(out, "out");
        char[] buffer = new char[bufferSize];
        long bytesCopied = 0L;
        int c = receiver.read(buffer);
        // read returns -1 at end of stream, which ends the loop. The total counts chars written;
        // for example, a reader over "abc" returns 3.
        while (c >= 0) {
            out.write(buffer, 0, c);
            bytesCopied += c;
            c = receiver.read(buffer);
        }
        return bytesCopied;
    }

    public static long copyTo$default(Reader reader, Writer writer, int bufferSize, int mask, Object marker) throws IOException {
        // Bit 2 of mask marks bufferSize as omitted, so 8192 is used in its place.
        return copyTo(reader, writer, (mask & 2) != 0 ? 8192 : bufferSize);
    }

    public static final void forEachLine(Reader receiver, final Function1 action) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        // An existing BufferedReader is used as is; any other reader is wrapped with an 8192-char
        // buffer.
        BufferedReader reader = receiver instanceof BufferedReader ? (BufferedReader) receiver : new BufferedReader(receiver, 8192);
        Throwable thr = null;
        try {
            LazySequence lineSequence = lineSequence(reader);
            Iterator it2 = lineSequence.iterator();
            while (it2.hasNext()) {
                Object next = it2.next();
                action.invoke(next);
            }
        } catch (Throwable e) {
            // The throwable is kept and rethrown so that the finally block can pass it to
            // closeFinally along with the reader.
            thr = e;
            throw e;
        } finally {
            CloseableUtils.closeFinally(reader, thr);
        }
    }

    public static final LazySequence lineSequence(BufferedReader receiver) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        return Sequences.onceOnly(new LineReaderSequence(receiver));
    }

    public static final String readText(Reader receiver) throws IOException {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        StringWriter buffer = new StringWriter();
        // Mask 2 selects the default buffer size, so the 0 passed here is ignored.
        copyTo$default(receiver, buffer, 0, 2, null);
        String stringWriter = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(stringWriter, "toString(...)");
        return stringWriter;
    }
}
