/*
 * Supplies a list of items, either all of them or those filtered for a given Device.
 */
package app.core;

import java.util.List;

public interface CardProvider {
    List getItems();

    List filterItems(Device device);
}
