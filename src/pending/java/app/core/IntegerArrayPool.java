/*
 * ObjectPool strategy for int arrays that reports an element size of 4, the byte width of a Java
 * int, and sizes arrays by their length.
 */
package app.core;

public final class IntegerArrayPool implements ObjectPool {

    @Override
    public int getElementSize() {
        return 4;
    }

    @Override
    public int sizeOf(Object array) {
        // The cast throws ClassCastException if anything other than an int[] is passed.
        return getLength((int[]) array);
    }

    public int getLength(int[] array) {
        return array.length;
    }

    @Override
    public int[] newArray(int size) {
        return new int[size];
    }

    @Override
    public String getTag() {
        return "IntegerArrayPool";
    }
}
