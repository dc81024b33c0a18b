package app.carhome.support;

import android.widget.NumberPicker;

import zennevik.carhome.CarHome;
import zennevik.carhome.SpeedAlarmFragment;

/**
 * Speed picker of the speed alarm dialog: the picked value is the alarm limit.
 */
public final class SpeedValueListener implements NumberPicker.OnValueChangeListener {
    public final SpeedAlarmFragment fragment;

    public SpeedValueListener(SpeedAlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Written at once to CarHome's static field, with no confirm step.
        CarHome.speedAlarmSpeed = newVal;
        // Any change keeps the dialog open for another 15 s.
        fragment.resetCountdown();
    }
}
