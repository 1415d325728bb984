// Stand-in for the quick-app storage SDK's storage of one quick app (org.brivirel.storage.StorageImpl),
// named by the quick app's package (rpk).
package org.brivirel.storage;

public class StorageImpl implements IStorage {
    private final String target;

    public StorageImpl(String target) {
        this.target = target;
    }
}
