/*
 * Holds a HashMap of entries next to a SparseIntArray of sizes, both empty when created.
 */
package app.core;

import android.util.SparseIntArray;

import java.util.HashMap;

public class CacheHolder {
    public HashMap entries = new HashMap<>();
    public SparseIntArray sizes = new SparseIntArray();
}
