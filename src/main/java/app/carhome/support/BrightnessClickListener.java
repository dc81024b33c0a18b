/*
 * Handles the buttons of the brightness dialog. Action 0 saves the dialog's settings and closes
 * it. Action 1 selects day mode, action 2 night mode, and any other id auto mode. Each mode button
 * follows the same order: commit the displayMode preference, set the static CarHome mode flags,
 * set the system UiModeManager night mode, let CarHome apply the mode, then refresh the dialog's
 * views.
 */
package app.carhome.support;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import zennevik.carhome.BrightnessDialog;
import zennevik.carhome.CarHome;

public final class BrightnessClickListener implements View.OnClickListener {
	public final int actionId;
	public final BrightnessDialog dialog;

	public BrightnessClickListener(BrightnessDialog brightnessDialog, int actionId) {
		this.actionId = actionId;
		dialog = brightnessDialog;
	}

	@Override
	public final void onClick(View view) {
		switch (actionId) {
			case 0:
				dialog.saveSettings();
				dialog.dismiss();
				break;
			case 1:
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
				editor.putString("displayMode", "day");
				// commit writes synchronously, so the stored mode is saved before the flags and
				// system mode change.
				editor.commit();
				CarHome.autoDisplayMode = false;
				CarHome.autoDayNight = false;
				CarHome.nightMode = false;
				CarHome.dayMode = true;
				CarHome.otherDisplayMode = false;
				// Day and night clear overrideDisplayMode, but the auto branch leaves it
				// unchanged.
				CarHome.overrideDisplayMode = false;
				((UiModeManager)dialog.getActivity().getSystemService("uimode")).setNightMode(UiModeManager.MODE_NIGHT_NO);
				CarHome.instanceRef.get().applyDisplayMode();
				dialog.refreshViews();
				break;
			case 2:
				editor = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
				editor.putString("displayMode", "night");
				editor.commit();
				CarHome.autoDisplayMode = false;
				CarHome.autoDayNight = false;
				CarHome.nightMode = true;
				CarHome.dayMode = false;
				CarHome.otherDisplayMode = false;
				CarHome.autoDisplayMode = false;
				CarHome.nightMode = true;
				CarHome.overrideDisplayMode = false;
				((UiModeManager)dialog.getActivity().getSystemService("uimode")).setNightMode(UiModeManager.MODE_NIGHT_YES);
				CarHome.instanceRef.get().applyDisplayMode();
				dialog.refreshViews();
				break;
			default:
				editor = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
				editor.putString("displayMode", "auto");
				editor.commit();
				// Auto sets both auto flags and clears the fixed day and night flags, so no fixed
				// mode stays selected.
				CarHome.autoDisplayMode = true;
				CarHome.autoDayNight = true;
				CarHome.nightMode = false;
				CarHome.dayMode = false;
				CarHome.otherDisplayMode = false;
				((UiModeManager)dialog.getActivity().getSystemService("uimode")).setNightMode(UiModeManager.MODE_NIGHT_AUTO);
				// In auto mode, CarHome recomputes the automatic mode before applying it; the day
				// and night branches skip this step.
				CarHome.instanceRef.get().updateAutoDisplayMode();
				CarHome.instanceRef.get().applyDisplayMode();
				dialog.refreshViews();
		}
	}
}
