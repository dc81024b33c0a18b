package app.carhome.callbacks;

import android.content.DialogInterface;

/**
 * Cancel listener that does nothing.
 */
public final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    /**
     * Used where a dialog must accept a cancel listener but cancelling needs no extra handling.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Do nothing.
    }

}
