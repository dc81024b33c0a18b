package overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags the overlay button. A touch that does not move is a tap and returns to Car Home; a drag
 * that ends over the close view takes the button off the screen.
 */
public class OverlayTouchListener implements View.OnTouchListener {
    /**
     * Any object may own the listener, but touches are handled only for an OverlayButton owner.
     */
    public final Object owner;
    public int startX;
    public int startY;
    public float touchX;
    public float touchY;
    public boolean moved;

    public OverlayTouchListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the overlay button is dragged here; other owners keep their own touch handling.
        if (!(owner instanceof OverlayButton)) {
            return false;
        }
        OverlayButton button = (OverlayButton) owner;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Window and finger positions at the press; each move adds the finger's offset to
                // this window start.
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: pressed at raw (100, 400) with the window at (0, 200), a finger at
                // (150, 380) moves the window to (50, 180).
                int dx = (int) (event.getRawX() - touchX);
                int dy = (int) (event.getRawY() - touchY);
                // Movements under 10 px still count as a tap.
                if (!moved && Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                    return true;
                }
                // The first real move turns the touch into a drag and shows the strip once.
                if (!moved) {
                    moved = true;
                    button.showCloseView(view.getContext());
                }
                params.x = startX + dx;
                params.y = startY + dy;
                button.getWindowManager(view.getContext()).updateViewLayout(view, params);
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    button.open(view.getContext());
                } else {
                    // Tested before hideCloseView, which clears backgroundView and would make this
                    // always false.
                    boolean close = button.isOverCloseView(event.getRawX(), event.getRawY());
                    button.hideCloseView(view.getContext());
                    if (close) {
                        button.removeViews(view.getContext());
                    } else {
                        // The new position is kept only when the drop is not on the strip.
                        button.savePosition(view.getContext(), params.x, params.y);
                    }
                }
                return true;
        }
        // Other actions are not consumed.
        return false;
    }
}
