package android.view;

import android.app.DialogFragment;

/**
 * OK button of a dialog fragment: closes it.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final DialogFragment dialog;

    public DialogDismissListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
