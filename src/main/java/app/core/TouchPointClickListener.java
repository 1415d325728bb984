/*
 * Reports clicks on a view together with the point where the press began. attach installs a touch
 * listener that records the ACTION_DOWN coordinates and a click listener that rounds them to ints
 * and passes them to the PointClickListener; detach removes both. The touch listener returns
 * false, so the view still handles the touch and fires its click.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

public class TouchPointClickListener {

    public View view;

    /**
     * Holds x then y in view-local coordinates from the last ACTION_DOWN. It starts at (0,0) and
     * keeps the previous press until the next one.
     */
    public float[] touchPoint = new float[2];

    public PointClickListener listener;

    public TouchPointClickListener(View view, PointClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                    break;
            }
            return false;
        }
    };
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Falls back to the view's center when no touch point was recorded
            if (touchPoint[0] == 0 && touchPoint[1] == 0) {
                // A touch recorded exactly at (0,0) also falls back.
                // Example: width 101 gives x 50.
                listener.onPointClick(v, v.getWidth() / 2, v.getHeight() / 2);
            } else {
                // Math.round rounds halves up, so 12.5 becomes 13.
                listener.onPointClick(v, Math.round(touchPoint[0]), Math.round(touchPoint[1]));
            }
        }
    };

    public void attach() {
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(clickListener);
    }

    public void detach() {
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
    }

    public interface PointClickListener {
        void onPointClick(View v, int x, int y);
    }
}
