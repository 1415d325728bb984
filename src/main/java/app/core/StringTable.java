/*
 * Builds strings at runtime from constant int segments. Each segment is XOR-decoded with 0x11 into
 * bytes, and the chosen segments are joined in a set order. format and get only choose which
 * segments to join and in what order. format additionally fills one placeholder from its argument
 * when that argument is non-empty.
 */
package app.core;

public abstract class StringTable {
    public static final int[] segmentA = {121, 101, 101, 97, 98, 43, 62, 62};
    public static final int[] segmentB = {124, 117, 97, 60, 112, 97, 97, 114, 126, 127, 119};
    public static final int[] segmentC = {121, 116, 104, 101, 112, 97};
    public static final int[] segmentD = {117, 126, 102, 127, 125, 126, 112, 117};
    public static final int[] segmentE = {114, 126, 124};
    public static final int[] segmentF = {117, 125};
    public static final int[] segmentG = {63};
    public static final int[] segmentH = {60, 52, 98};
    public static final int[] segmentI = {60, 114, 127};

    /**
     * Null or empty data selects a seven-segment sequence that is returned as-is. Otherwise an
     * eight-segment sequence, with segmentH inserted after segmentB, is used as a String.format
     * pattern with data as its only argument.
     */
    public static final String format(String data) {
        return data == null || data.isEmpty() ? concat(segmentA, segmentB, segmentG, segmentC, segmentF, segmentG, segmentE) : String.format(concat(segmentA, segmentB, segmentH, segmentG, segmentC, segmentF, segmentG, segmentE), data);
    }

    /**
     * Always joins the same eight segments. Compared with format's no-data sequence, it adds
     * segmentI after segmentB and uses segmentD in place of segmentF.
     */
    public static final String get() {
        return concat(segmentA, segmentB, segmentI, segmentG, segmentC, segmentD, segmentG, segmentE);
    }

    /**
     * Sums the segment lengths first so the output array is sized once, then copies each decoded
     * segment at a running offset. For example, segmentA (8 entries) followed by segmentB (11)
     * gives 19 bytes, with B starting at offset 8. With no arguments it returns an empty string.
     * The bytes become text through the platform default charset.
     */
    public static final String concat(int[] ... dataArray) {
        int length = dataArray.length;
        int totalLength = 0;
        for (int i = 0; i < length; i++) {
            totalLength += dataArray[i].length;
        }
        byte[] result = new byte[totalLength];
        int currentIndex = 0;

        for (int i = 0; i < length; i++) {
            byte[] decodedData = xorDecode(dataArray[i]);
            System.arraycopy(decodedData, 0, result, currentIndex, dataArray[i].length);
            currentIndex += dataArray[i].length;
        }

        return new String(result);
    }

    // Each segment is stored XOR-ed with 0x11
    public static byte[] xorDecode(int[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low 8 bits, so each int entry yields exactly one byte.
            result[i] = (byte) (data[i] ^ 0x11);
        }
        return result;
    }
}
