/*
 * Abstract subclass that only passes its list on to ListHolder's constructor.
 */
package app.core;

import java.util.List;

public abstract class AbstractListHolder extends ListHolder {
    public AbstractListHolder(List list) {
        super(list);
    }
}
