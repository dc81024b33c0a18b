/*
 * Carries out the action of one dialog button, chosen by a type code fixed when the listener is
 * built, on the CarHome activity it was given. Depending on the type, it reports a failed license
 * check, opens the system location settings, opens a store search page, restores the default
 * shortcuts, or sets the selected shortcut to a popup entry. Some types first log an analytics
 * event through the application object.
 */
package app.carhome.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import app.carhome.support.ShortcutEntry;

import zennevik.carhome.CarHome;
import zennevik.carhome.CarHomeApplication;
import zennevik.carhome.R;

/**
 * Handle dialog interactions
 */
public final class CarHomeMenuListener implements DialogInterface.OnClickListener {

    /**
     * Decides which branch onClick runs; the same value applies to every click this instance
     * receives.
     */
    public final int type;
    public final CarHome home;

    public CarHomeMenuListener(CarHome home, int type) {
        this.type = type;
        this.home = home;
    }

    /**
     * The index of the clicked button (`which`) is never read, so only `type` matters; any type
     * from 7 up takes the default branch.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0 :
                home.onLicenseCheckFailed();
                break;
            case 1 :
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Because it uses locationRequestCode, the activity can tell this result apart
                // when the settings screen returns.
                home.startActivityForResult(intent, home.locationRequestCode);

                break;
            case 2 :
                ((CarHomeApplication) home.getApplicationContext()).logEvent("/purchaseRefused", null);
                home.onLicenseCheckFailed();
                break;
            case 3 :
                ((CarHomeApplication) home.getApplicationContext()).logEvent("/play market opened", null);

                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("market://search?q=pname:zennevik.carhome.license"));
                home.startActivity(intent2);
                break;
            // Opens the same store search as type 3 but logs no event.
            case 4 :
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("market://search?q=pname:zennevik.carhome.license"));
                home.startActivity(intent1);
                break;
            case 5 :
                    // The defaults replace the custom shortcuts first; the toast then confirms it.
                    home.resetCustomShortcuts();
                Toast toast = Toast.makeText(home.getApplicationContext(), "Custom shortcuts replaced with defaults.", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case 6 :
                home.labelEdit.getText();
                // This cast requires mc_popup to resolve to a BitmapDrawable; any other drawable
                // type would throw ClassCastException.
                BitmapDrawable drawable = (BitmapDrawable) home.getApplicationContext().getResources().getDrawable(R.drawable.mc_popup);
                ShortcutEntry entry = new ShortcutEntry();
                entry.icon = drawable.getBitmap();
                home.labelEdit.getText().toString();
                // The label is whatever the user typed into labelEdit.
                entry.label = home.labelEdit.getText().toString();
                entry.intent = new Intent("popup");

                // setShortcut must run before refreshShortcut so the refreshed view shows the new
                // entry; labelEdit is reset to "Popup" only after its text has been read.
                home.selectedShortcut.setShortcut(entry);
                home.refreshShortcut(home.selectedShortcut);
                home.labelEdit.setText("Popup");
                break;
            default :
                BitmapDrawable drawable1 = (BitmapDrawable) home.getApplicationContext().getResources().getDrawable(R.drawable.mc_popup);
                ShortcutEntry entry1 = new ShortcutEntry();
                entry1.icon = drawable1.getBitmap();
                // Unlike type 6, this branch uses a fixed label and ignores labelEdit.
                entry1.label = "Popup Shortcuts";
                entry1.intent = new Intent("popup");
                home.selectedShortcut.setShortcut(entry1);
                home.refreshShortcut(home.selectedShortcut);
                home.labelEdit.setText("Popup");
        }

    }
}
