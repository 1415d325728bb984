/*
 * ObjectPool strategy for byte arrays: an array's size is its length, new arrays are zero-filled,
 * and the pool size is fixed at 1.
 */
package app.core;

public final class ByteArrayPool implements ObjectPool {
    @Override
    public int getPoolSize() {
        return 1;
    }

    @Override
    public int sizeOf(Object obj) {
        // Casts without checking, so passing anything other than a byte[] throws
        // ClassCastException.
        return sizeOfBytes((byte[]) obj);
    }

    public int sizeOfBytes(byte[] toSize) {
        return toSize.length;
    }

    @Override
    public byte[] newArray(int i) {
        return new byte[i];
    }

    @Override
    public String getTag() {
        return "ByteArrayPool";
    }
}
