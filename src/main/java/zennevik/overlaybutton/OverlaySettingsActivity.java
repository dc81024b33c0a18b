package zennevik.overlaybutton;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import app.colorpicker.ConfirmClickListener;
import app.skin.ActivityHolder;
import zennevik.carhome.R;

/**
 * Settings of the overlay button, the floating button that returns to Car Home from other apps.
 * The button is drawn by ChuService while Car Home is in the background.
 */
public class OverlaySettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Icon of the overlay button; PowerPreferences opens this screen with it as extra "iconID".
     */
    public static int overlayId = R.drawable.overlay_icon;

    /**
     * The button is shown only when it is switched on and the app may draw over other apps.
     */
    public static boolean isOverlayEnabled(Context context) {
        // Both must hold; before API 23 there is no runtime overlay permission, so the switch
        // alone decides.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("overlayEnabled", false)
                && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra replaces the static icon for every later use; without it the previous value
        // stays.
        overlayId = getIntent().getIntExtra("iconID", overlayId);

        // Built in code; the key "overlayEnabled" must match the one isOverlayEnabled reads.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        CheckBoxPreference enabledPref = new CheckBoxPreference(this);
        enabledPref.setKey("overlayEnabled");
        enabledPref.setTitle("Overlay Button");
        enabledPref.setSummaryOn("ON - A floating button over other apps returns to Car Home. Needs 'Run in background'.");
        enabledPref.setSummaryOff("OFF - No overlay button.");
        enabledPref.setIcon(overlayId);
        enabledPref.setDefaultValue(false);
        enabledPref.setOnPreferenceChangeListener(this);
        screen.addPreference(enabledPref);
        setPreferenceScreen(screen);
    }

    /**
     * Switching the button on asks for the draw-over-other-apps permission when it is missing.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is a Boolean for a CheckBoxPreference. Turning off, or on with the permission
        // already granted, shows no dialog.
        if ((Boolean) newValue && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Needed")
                    .setMessage("Allow Car Home to display over other apps so it can show the overlay button.")
                    .setPositiveButton("Settings", new ConfirmClickListener(1, new ActivityHolder(this)))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        // Always true: the switch is stored as on even while the permission is missing, and
        // isOverlayEnabled keeps the button hidden until it is granted.
        return true;
    }
}
