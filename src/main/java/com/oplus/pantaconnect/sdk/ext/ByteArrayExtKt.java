package com.oplus.pantaconnect.sdk.ext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteArrayExtKt {
    // Keeps only the second half of the string, prefixed with "**".
    public static final String sensitive(String str) {
        // For an odd length the extra character stays in the kept half, e.g. "abcde" gives
        // "**cde".
        return "**" + str.substring(str.length() >> 1);
    }

    /**
     * Reads the first four bytes as big-endian, e.g. {0,0,1,0} gives 256; fewer than four throws.
     */
    public static final int toInt32(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.BIG_ENDIAN);
        return buffer.getInt();
    }
}
