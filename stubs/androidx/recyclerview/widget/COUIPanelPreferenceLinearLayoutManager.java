// Stand-in for the vendor COUI widget library's layout manager for preference lists in panels
// (androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager).
package androidx.recyclerview.widget;

import android.content.Context;

public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(Context context) {
        super(context);
    }
}
