package zennevik.carhome;

import android.view.MotionEvent;
import android.view.View;

/**
 * Scrolling through the swatches restarts the dialog's auto-close countdown; the touch itself
 * goes on to the scroll view.
 */
public final class CountdownTouchListener implements View.OnTouchListener {

    public final AutoCloseDialogFragment dialog;

    public CountdownTouchListener(AutoCloseDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.dialog.resetCountdown();
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }
}
