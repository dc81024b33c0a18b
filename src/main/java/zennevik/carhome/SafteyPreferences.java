/*
 * Builds a settings screen in code rather than from XML. It has one "Safety Options" category with
 * three checkboxes, for the status bar, tactile buttons and muted alerts. Each checkbox persists
 * under its key ("hideStatusBar", "enableTactileButtons", "muteNotifications") through the
 * activity's PreferenceManager and defaults to off. The activity reports RESULT_OK as soon as it
 * is created.
 */
package zennevik.carhome;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SafteyPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen comes from this activity's PreferenceManager, so the checkboxes added below
        // store their values in that manager's shared preferences.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(root);

        PreferenceCategory safetyCategory = new PreferenceCategory(this);
        safetyCategory.setTitle("Safety Options");
        root.addPreference(safetyCategory);

        CheckBoxPreference hideStatusBarPref = new CheckBoxPreference(this);
        hideStatusBarPref.setKey("hideStatusBar");
        hideStatusBarPref.setTitle(R.string.hide_status_bar);
        hideStatusBarPref.setSummaryOn(R.string.the_android_status_bar_will_be_hidden_);
        hideStatusBarPref.setSummaryOff(R.string.the_android_status_bar_will_be_shown_);
        // The default of false applies only while no value is stored under the key yet.
        hideStatusBarPref.setDefaultValue(false);
        safetyCategory.addPreference(hideStatusBarPref);

        CheckBoxPreference tactileButtons = new CheckBoxPreference(this);
        tactileButtons.setKey("enableTactileButtons");
        tactileButtons.setTitle("Tactile Buttons");
        tactileButtons.setSummaryOn("ON - Device will vibrate to confirm button press.");
        tactileButtons.setSummaryOff("OFF - Device will not vibrate when a button is pressed.");
        tactileButtons.setDefaultValue(false);
        safetyCategory.addPreference(tactileButtons);

        CheckBoxPreference muteAlerts = new CheckBoxPreference(this);
        muteAlerts.setKey("muteNotifications");
        muteAlerts.setTitle("Mute Alerts");
        muteAlerts.setSummaryOn("Notification sounds (Email & Text Messages) will be muted (silent).");
        muteAlerts.setSummaryOff("Notification sounds (Email & Text Messages) will sounded normally.");
        muteAlerts.setDefaultValue(false);
        safetyCategory.addPreference(muteAlerts);

        // The result is set during onCreate, so the caller receives RESULT_OK whether or not any
        // box is changed.
        setResult(RESULT_OK);

        setPreferenceScreen(root);

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary((CharSequence) newValue);


        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // No box here waits on a grant under 103, so there is nothing to check.
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

}
