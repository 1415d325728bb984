/*
 * Each createModel call builds a new ItemListModel over the items list held by BaseListFactory.
 */
package app.core;

import java.util.List;

public class ItemListFactory extends BaseListFactory {

    public ItemListFactory(List items) {
        super(items);
    }

    @Override
    public ListModel createModel() {
        return new ItemListModel(items);
    }
}
