/*
 * Opens the speed alarm dialog when the speedometer is tapped, as an untitled dialog fragment on
 * the speedometer's activity. The openFromSpeedometer setting gates it: it counts as true when
 * never saved, and when false the tap does nothing.
 */
package android.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.preference.PreferenceManager;

import zennevik.carhome.SpeedAlarmFragment;

/**
 * A tap on the speed opens the speed alarm settings, unless "Open from speedometer" is off.
 */
public final class SpeedAlarmClickListener implements View.OnClickListener {
    public final Speedometer speedometer;

    public SpeedAlarmClickListener(Speedometer speedometer) {
        this.speedometer = speedometer;
    }

    @Override
    public final void onClick(View view) {
        // The cast needs the speedometer to be inflated with an Activity as its context.
        Activity activity = (Activity) speedometer.getContext();
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("openFromSpeedometer", true)) {
            SpeedAlarmFragment dialog = new SpeedAlarmFragment();
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dialog.show(activity.getFragmentManager(), "fragment_edit_name");
        }
    }
}
