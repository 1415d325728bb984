// Stand-in for a tab of the vendor COUI widget library's tab bar (com.coui.appcompat.tablayout).
package com.coui.appcompat.tablayout;

import android.widget.TextView;

public class COUITab {
    final TextView view;
    final int position;

    COUITab(TextView view, int position) {
        this.view = view;
        this.position = position;
    }

    public COUITab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public int getPosition() {
        return position;
    }
}
