/*
 * Writes the speed alarm switch or the flash checkbox straight into CarHome's static settings,
 * then restarts the dialog's countdown so that touching either control keeps the dialog open.
 */
package app.carhome.support;

import android.widget.CompoundButton;

import zennevik.carhome.CarHome;
import zennevik.carhome.SpeedAlarmFragment;

/**
 * Kind 0 is the speed alarm switch, kind 1 the "flash speed" checkbox.
 */
public final class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SpeedAlarmFragment fragment;
    public final int kind;

    public ToggleChangeListener(SpeedAlarmFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // kind is fixed at construction; any value other than 0 is treated as the flash checkbox.
        switch (kind) {
            case 0:
                CarHome.speedAlarmEnabled = checked;
                // The other controls follow the switch.
                fragment.updateControlStates();
                break;
            default:
                CarHome.speedAlarmFlash = checked;
        }
        // Runs for both kinds, after the new state has been stored.
        fragment.resetCountdown();
    }
}
