/*
 * Returns the shared storage for a key from the StorageFactory singleton.
 */
package org.brivirel.storage

class InstantStorage {
    companion object {
        const val TAG = "InstantStorage"

        fun getStorage(rpk: String): IStorage {
            return StorageFactory.instance.getOrCreateStorage(rpk)
        }
    }
}
