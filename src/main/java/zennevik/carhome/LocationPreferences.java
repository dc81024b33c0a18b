/*
 * Builds an alert settings screen in code: a "cityAlert" list under a location category, and a
 * speed category with a click-through to SpeedAlarmFragment and an "openFromSpeedometer" checkbox.
 * The list's summary is kept in step with its value: onResume shows the stored value and
 * onPreferenceChange shows the label of a new choice. The activity is its own change and click
 * listener, and only the list and the speed alarm entry register it.
 */
package zennevik.carhome;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class LocationPreferences extends PreferenceActivity implements 
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	
	public ListPreference cityAlertPreference;

	/**
	 * Coloured red in onCreate.
	 */
	public final Paint alertPaint = new Paint();

	@Override
	public final void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);

		alertPaint.setColor(Color.RED);
		
		this.setTitle("Alert Options");
		PreferenceManager prefManager = this.getPreferenceManager();
        PreferenceScreen screen = prefManager.createPreferenceScreen(this);
        setPreferenceScreen(screen);

		PreferenceCategory cityCategory = new PreferenceCategory(this);
		cityCategory.setTitle(R.string.location_alerts);
		screen.addPreference(cityCategory);

		cityAlertPreference = new ListPreference(this);
		cityAlertPreference.setOnPreferenceChangeListener(this);
		cityAlertPreference.setEntries(R.array.alertEntries);
		cityAlertPreference.setEntryValues(R.array.alertValues);
		cityAlertPreference.setDialogTitle(R.string.city_alerts);
		cityAlertPreference.setKey("cityAlert");
		cityAlertPreference.setTitle(R.string.city_alerts);
		// onResume runs before the screen is shown and overwrites this summary with the stored
		// value.
		cityAlertPreference.setSummary(cityAlertPreference.getValue());
		cityCategory.addPreference(cityAlertPreference);

		PreferenceCategory speedCategory = new PreferenceCategory(this);
        speedCategory.setTitle("Speed Alerts");
        screen.addPreference(speedCategory);

        Preference speedAlarmPref = new Preference(this);
        speedAlarmPref.setTitle("Set Speed Alarm");
        speedAlarmPref.setSummary("Turn speed alarm on/off and set various options.");
        speedAlarmPref.setOnPreferenceClickListener(this);
        speedCategory.addPreference(speedAlarmPref);

		final CheckBoxPreference openEnabledPreference = new CheckBoxPreference(this);
		openEnabledPreference.setKey("openFromSpeedometer");
		openEnabledPreference.setTitle("Open from speedometer");
		// The default true applies only while nothing is stored under this key.
		openEnabledPreference.setDefaultValue(true);
		openEnabledPreference.setSummary("Open the speed alarm settings when " +
				"the speedometer is tapped.");
		speedCategory.addPreference(openEnabledPreference);

		// The result is OK from creation on, however the user leaves.
		setResult(RESULT_OK);
		setPreferenceScreen(screen);
	}
	
		
	@Override
	public final void onResume() {
		super.onResume();
	       PreferenceScreen screen = this.getPreferenceScreen();
			SharedPreferences sharedPreferences = screen.getPreferenceManager().getSharedPreferences();
			// Falls back to "Bell and Speech" when nothing is stored, and shows the stored value
			// string, while onPreferenceChange shows the matching entry label.
			String cityAlert = sharedPreferences.getString("cityAlert", "Bell and Speech");
			cityAlertPreference.setSummary(cityAlert);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}


	@Override
	public final boolean onPreferenceChange(Preference sender, Object newValue) {
		ListPreference listPref = (ListPreference) sender;
		String value = (String) newValue;
		CharSequence[] entries = listPref.getEntries();
		int index = listPref.findIndexOfValue(value);
		sender.setSummary(entries[index]);
		return true;
		
	}


    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Only the speed alarm entry registers this listener; it opens SpeedAlarmFragment without
        // a title and returns false, so the default click handling still runs.
        FragmentManager fm = getFragmentManager();
        SpeedAlarmFragment speedAlarmDialog = new SpeedAlarmFragment();
        speedAlarmDialog.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        speedAlarmDialog.show(fm, "fragment_edit_name");

        return false;
    }
	
	
} //PreferenceActivity
