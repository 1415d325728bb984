/*
 * Node with a type, a string value, a next node and an item list.
 */
package app.core;

import java.util.List;

public interface Node {
    NodeType getType();

    String getValue();

    Node next();

    List getItems();
}
