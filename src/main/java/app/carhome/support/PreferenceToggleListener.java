/*
 * Writes one fixed preference when a switch changes, whether it was turned on or off: action 0
 * stores autoStartMPAction as "1", and any other id sets dontShowNotificationAccess to true.
 */
package app.carhome.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import zennevik.carhome.CarHome;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final int actionId;

	public PreferenceToggleListener(int actionId) {
		this.actionId = actionId;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		switch(actionId) {
			case 0:
				// Uses the running CarHome's default preferences, so CarHome.instanceRef must hold
				// the activity. commit writes synchronously.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
				editor.putString("autoStartMPAction", "1");
				editor.commit();
				break;
			default:
				editor = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
				editor.putBoolean("dontShowNotificationAccess", true);
				editor.commit();
		}
	}
}
