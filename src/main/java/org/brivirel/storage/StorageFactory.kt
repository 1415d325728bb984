/*
 * Process-wide singleton that keeps one IStorage per target key, created on first request.
 */
package org.brivirel.storage

class StorageFactory {

    private val storages = HashMap<String, IStorage>()

    private object InstanceHolder {
        private val FACTORY = StorageFactory()
        val factory: StorageFactory
            get() = FACTORY
    }

    companion object {
        val instance: StorageFactory
            get() = InstanceHolder.factory
    }

    /**
     * Lookup and insertion share one lock on the map, so concurrent callers for the same target
     * receive the same StorageImpl.
     */
    fun getOrCreateStorage(target:String): IStorage {
        synchronized(storages) {
            var storage: IStorage? = storages[target]
            if (storage == null) {
                storage = StorageImpl(target)
                storages[target] = storage
            }
            return storage
        }
    }

}
