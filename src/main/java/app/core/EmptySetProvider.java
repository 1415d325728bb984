/*
 * A SetSource whose items are always the empty set from Collections.emptySet.
 */
package app.core;

import java.util.Collections;
import java.util.Set;

public final class EmptySetProvider
implements SetSource {
    @Override
    public Set getItems() {
        return Collections.emptySet();
    }
}
