/*
 * Vets boolean preference switches before their new value is saved. Kinds 2, 3 and 4 each need a
 * runtime permission when switched on; if it is missing they request it and return false, so the
 * preference keeps its old value. Kinds 0 and 1, and any kind outside 0 to 4, check on API 23 and
 * newer whether the app may write system settings. If it may not, they show systemSettingsDialog
 * but still accept the change. Switching off is always accepted.
 */
package app.carhome.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import zennevik.carhome.PowerPreferences;

public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    
    public final int kind;
    public final PowerPreferences preferences;
    
    public PreferenceChangeListener(PowerPreferences preferences, int kind) {
        this.kind = kind;
        this.preferences = preferences;
    }
    
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch(kind) {
            case 0:
                if (newValue == Boolean.TRUE
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerPreferences p = this.preferences;
                    Context context = p.getApplicationContext();
                    if (!Settings.System.canWrite(context)) {
                        // The dialog is only shown; the method still returns true, so the switch
                        // is saved as on before the permission is granted.
                        p.systemSettingsDialog.show();
                    }
                }
                return true;
            case 1:
                if (newValue == Boolean.TRUE
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerPreferences p = this.preferences;
                    Context context = p.getApplicationContext();
                    if (!Settings.System.canWrite(context)) {
                        p.systemSettingsDialog.show();
                    }
                }
                return true;
            case 2:
                if (newValue == Boolean.TRUE) {
                    PowerPreferences p = this.preferences;
                    int permission = ContextCompat.checkSelfPermission(p.getBaseContext(),
                                                                        Manifest.permission.RECORD_AUDIO);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[] { Manifest.permission.RECORD_AUDIO };
                        // 102 tags the audio request and 101 below tags the storage request, so
                        // their results can be told apart.
                        p.requestPermissions(permissions, 102);
                        return false;
                    }
                }
                return true;
            case 3:
                if (newValue == Boolean.TRUE) {
                    PowerPreferences p = this.preferences;
                    int permission = ContextCompat.checkSelfPermission(p.getBaseContext(),
                                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        p.requestPermissions(permissions, 101);
                        return false;
                    }
                }
                return true;
            case 4:
                // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older versions
                // accept the change directly.
                if (newValue == Boolean.TRUE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PowerPreferences p = this.preferences;
                    int permission = ContextCompat.checkSelfPermission(p.getBaseContext(),
                                                                        Manifest.permission.BLUETOOTH_CONNECT);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        String[] permissions = new String[] { Manifest.permission.BLUETOOTH_CONNECT };
                        // The request goes out with PermissionRequests' code 107 rather than with
                        // a code of its own.
                        PermissionRequests.requestPreferencesPermissions(p, permissions);
                        return false;
                    }
                }
                return true;
        }
        // Reached only by kinds outside 0 to 4, which behave like kinds 0 and 1.
        if (newValue == Boolean.TRUE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerPreferences p = this.preferences;
            Context context = p.getApplicationContext();
            if (!Settings.System.canWrite(context)) {
                p.systemSettingsDialog.show();
            }
        }
        return true;
    }
}
