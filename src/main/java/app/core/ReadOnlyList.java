/*
 * Wraps a list in an unmodifiable view and prints it as the class's simple name followed by the
 * items in brackets.
 */
package app.core;

import io.netty.util.internal.StringUtil;

import java.util.Collections;
import java.util.List;

public final class ReadOnlyList {
    public final List items;

    public ReadOnlyList(List list) {
        // The view blocks writes through items, but it still shows later changes made through the
        // original list reference.
        this.items = Collections.unmodifiableList(list);
    }

    public List getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(StringUtil.simpleClassName(this));
        sb.append('[');
        // Every item except the last gets a trailing separator. For [a, b, c] this yields
        // "ReadOnlyList[a, b, c]", and an empty list prints "ReadOnlyList[]".
        for (int i = 0; i < this.items.size() - 1; i++) {
            sb.append(this.items.get(i));
            sb.append(", ");
        }
        List list = this.items;
        if (!list.isEmpty()) {
            sb.append(list.get(list.size() - 1));
        }
        sb.append(']');
        return sb.toString();
    }
}
