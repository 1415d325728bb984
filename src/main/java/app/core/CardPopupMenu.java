/*
 * A ListPopupWindow whose rows come from a list of CardItem: setItems installs an ArrayAdapter
 * over the platform's one-line row and sets each row's text and start icon from its item.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * The long-press menu of a home card: a list popup showing each item's icon and label.
 */
public class CardPopupMenu extends ListPopupWindow {

    private final Context context;

    public CardPopupMenu(Context context) {
        super(context);
        this.context = context;
    }

    public void setItems(List<CardItem> items) {
        setAdapter(new ArrayAdapter<CardItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1's root is a TextView; the label and
                // icon are set on every call since convertView may be a reused row.
                TextView view = (TextView) super.getView(position, convertView, parent);
                CardItem item = getItem(position);
                view.setText(item.label);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null);
                return view;
            }
        });
    }
}
