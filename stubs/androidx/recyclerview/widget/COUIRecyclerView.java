// Stand-in for the vendor COUI widget library's list view
// (androidx.recyclerview.widget.COUIRecyclerView): a RecyclerView that can keep handing touch
// events to its children while it scrolls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class COUIRecyclerView extends RecyclerView {
    private boolean dispatchEventWhileScrolling;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When set, a touch that lands while the list still scrolls goes on to the touched child. */
    public void setDispatchEventWhileScrolling(boolean dispatch) {
        dispatchEventWhileScrolling = dispatch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dispatchEventWhileScrolling && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && getScrollState() == SCROLL_STATE_SETTLING) {
            stopScroll();
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
