/*
 * On touch down the button stores the offset between its own position and the raw screen point.
 * Each move applies that offset, clamped so the button stays inside its parent. On release, a
 * movement under 10 pixels on both axes counts as a click.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

// a floating action button that the user can drag about its parent; a touch that hardly moves is a click
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // This keeps the finger's grip point instead of jumping the button's corner under
                // the finger. For example, with the view at x=100 and the finger at raw x=130, dX
                // is -30; when the finger moves to 180, x becomes 150.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                // Clamped to the range 0 to parent width minus view width. For example, a parent
                // of width 1080 and a view of width 168 allow x from 0 to 912.
                view.setX(Math.max(0, Math.min(parent.getWidth() - view.getWidth(), event.getRawX() + dX)));
                view.setY(Math.max(0, Math.min(parent.getHeight() - view.getHeight(), event.getRawY() + dY)));
                return true;
            case MotionEvent.ACTION_UP:
                // Compared with the down point, not the view's position, so a drag that ends back
                // within 10 pixels of its start still counts as a click.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE)
                    return performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
