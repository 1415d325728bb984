/*
 * Wraps an input stream and splices extra bytes into it: the first two bytes come from the source,
 * then the bytes of EXIF_HEADER, then the orientation byte, then the rest of the source. position
 * counts the bytes handed out or skipped, and it alone decides which of these regions the next
 * read serves, so it has to move forward in step with what callers receive.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExifOrientationStream extends FilterInputStream {
    // 在JPEG的SOI标记之后插入的带方向标签的EXIF APP1段
    public static final byte[] EXIF_HEADER = new byte[]{(byte) -1, (byte) -31, (byte) 0, (byte) 28, (byte) 69, (byte) 120, (byte) 105, (byte) 102, (byte) 0, (byte) 0, (byte) 77, (byte) 77, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 8, (byte) 0, (byte) 1, (byte) 1, (byte) 18, (byte) 0, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0};
    public static final int EXIF_HEADER_LENGTH = EXIF_HEADER.length;
    /**
     * Position of the orientation byte; with the 29-byte table, positions 2 to 30 serve the table
     * and position 31 serves the orientation.
     */
    public static final int EXIF_HEADER_END = (EXIF_HEADER_LENGTH + 2);
    public final byte orientation;
    public int position;

    public ExifOrientationStream(InputStream in, int orientation) {
        super(in);
        // Accepts -1 through 8; the value is then narrowed to a byte for output.
        if (orientation < -1 || orientation > 8) {
            throw new IllegalArgumentException("Cannot add invalid orientation: " + orientation);
        }
        this.orientation = (byte) orientation;
    }

    @Override
    public boolean markSupported() {
        // Mark and reset are refused because position cannot be rewound to match a rewound source.
        return false;
    }

    @Override
    public void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = super.skip(byteCount);
        if (skipped > 0) {
            this.position = (int) (((long) this.position) + skipped);
        }
        return skipped;
    }

    @Override
    public int read() throws IOException {
        int value;
        // Source bytes are read only before the splice (positions 0 and 1) and after the
        // orientation byte; the table index is position minus the two source bytes already passed.
        if (this.position < 2 || this.position > EXIF_HEADER_END) {
            value = super.read();
        } else if (this.position == EXIF_HEADER_END) {
            value = this.orientation;
        } else {
            value = EXIF_HEADER[this.position - 2] & 255;
        }
        // At end of stream the counter stays where it is.
        if (value != -1) {
            this.position++;
        }
        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int numberRead;
        if (this.position > EXIF_HEADER_END) {
            numberRead = super.read(buffer, offset, length);
        } else if (this.position == EXIF_HEADER_END) {
            buffer[offset] = this.orientation;
            numberRead = 1;
        } else if (this.position < 2) {
            // Reads at most the bytes left before position 2, even when length is larger, so the
            // next call starts inside the table.
            numberRead = super.read(buffer, offset, 2 - this.position);
        } else {
            // May return fewer bytes than asked for; callers must loop, as with any InputStream.
            numberRead = Math.min(EXIF_HEADER_END - this.position, length);
            System.arraycopy(EXIF_HEADER, this.position - 2, buffer, offset, numberRead);
        }
        if (numberRead > 0) {
            this.position += numberRead;
        }
        return numberRead;
    }
}
