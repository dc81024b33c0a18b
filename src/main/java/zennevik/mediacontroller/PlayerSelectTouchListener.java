package zennevik.mediacontroller;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the player select button while it is pressed; the click and long click still get the
 * touch.
 */
public final class PlayerSelectTouchListener implements View.OnTouchListener {

    private final MediaControllerView view;

    public PlayerSelectTouchListener(MediaControllerView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.playerSelectButton.setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.playerSelectButton.setAlpha(1f);
        }
        // false leaves the event unconsumed, so the button's own click and long click still run.
        return false;
    }
}
