package zennevik.carhome;

import android.app.DialogFragment;
import android.view.View;

/**
 * Close button of a dialog fragment: dismisses it (the fragment saves its changes on dismiss).
 */
public final class DialogCloseListener implements View.OnClickListener {
    public final DialogFragment fragment;

    public DialogCloseListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Saving happens on the dismiss path, so nothing is stored here.
        fragment.dismiss();
    }
}
