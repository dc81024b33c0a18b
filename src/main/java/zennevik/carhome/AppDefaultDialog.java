/*
 * Alert shown when car mode cannot start because another app is the default car-mode app. It names
 * that app and offers App Manager, Help and Close buttons. Callers set defaultAppLabel before the
 * dialog is created. Each button passes this fragment and its own code (0, 1, 2) to a
 * DialogActionListener.
 */
package zennevik.carhome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import app.carhome.support.DialogActionListener;

public class AppDefaultDialog extends DialogFragment {
    public static final int defaultCode = 0;

    public String defaultAppPackage = null;
    public String defaultAppLabel = null;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Unable to start Car Mode");
        dialogBuilder.setMessage("'" + defaultAppLabel  + "' is the default Car Mode app.\n\nPlease tap App Manager then select '" + defaultAppLabel + "' and tap the CLEAR DEFAULTS button.");
        dialogBuilder.setPositiveButton("App Manager",  new DialogActionListener(this, AppDefaultDialog.defaultCode));
        dialogBuilder.setNeutralButton("Help",  new DialogActionListener(this, 1));
        dialogBuilder.setNegativeButton("Close",  new DialogActionListener(this, 2));
        return dialogBuilder.create();
    }
}
