package app.carhome.support;

import android.view.View;
import android.widget.AdapterView;

import zennevik.carhome.CarHome;
import zennevik.carhome.SpeedAlarmFragment;

/**
 * Spinners of the speed alarm dialog. Kind 0 is the sound (0 = speak the speed, 1 = speak the
 * custom text), kind 1 the repeat time between announcements.
 */
public final class PickerSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Milliseconds for each position of the repeat spinner (R.array.speedAlarmRepeatEntries).
     */
    public static final long[] repeatTimes = {10000L, 30000L, 60000L, 300000L};
    public final SpeedAlarmFragment fragment;
    public final int kind;

    public PickerSelectionListener(SpeedAlarmFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any kind other than 0 is treated as the repeat spinner.
        switch (kind) {
            case 0:
                CarHome.speedAlarmSound = position;
                // Shows the speech text only for the custom speech.
                fragment.updateControlStates();
                break;
            default:
                CarHome.speedAlarmRepeat = position;
                // position indexes repeatTimes, so the spinner may have at most these four
                // entries, in this order. Position 2 gives 60 s.
                CarHome.speedAlarmRepeatTime = repeatTimes[position];
        }
        // Spinners also report their initial selection, so this also runs when the dialog opens.
        fragment.resetCountdown();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
