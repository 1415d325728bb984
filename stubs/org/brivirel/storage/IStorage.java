// Stand-in for the quick-app storage SDK's storage of one quick app (org.brivirel.storage.IStorage).
// The project only keeps and hands out these objects.
package org.brivirel.storage;

public interface IStorage {
}
