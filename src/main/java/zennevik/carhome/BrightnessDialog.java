/*
 * Dialog for screen brightness and day/night mode. A level is applied to the activity window,
 * mirrored in CarHome.currentBrightness, and written to the system setting when write permission
 * allows. It is saved as dayBright or nightBright when the current mode remembers brightness, with
 * -1 meaning automatic. Checkbox and seek bar changes reset the inherited 15-second autoclose
 * countdown. Close and the day, night and auto buttons go through BrightnessClickListener codes 0
 * to 3.
 */
package zennevik.carhome;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.carhome.support.BrightnessClickListener;
import app.carhome.support.CarHomeUtils;

public class BrightnessDialog extends AutoCloseDialogFragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    public SeekBar brightnessSeekBar;
    public CheckBox autoBrightButton;
    public WindowManager.LayoutParams windowParams;

    /**
     * Takes a level on the system 0 to 255 scale. 0 is raised to 1, and the window receives
     * level/255, so 128 becomes about 0.50. The system setting is written only below Android M or
     * when canWrite() allows it, but the window and CarHome.currentBrightness change either way.
     */
    public final void applyBrightness(int brightness) {
        if (brightness == 0) {
            brightness = 1;
        }
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(getContext())) {
            Settings.System.putInt(getActivity().getContentResolver(), "screen_brightness", brightness);
        }
        CarHome.currentBrightness = brightness;
        this.windowParams.screenBrightness = brightness / 255.0f;
        getActivity().getWindow().setAttributes(this.windowParams);
        // Saves under the current mode's key only if that mode remembers brightness.
        if (CarHome.nightMode && CarHome.rememberNightBrightness) {
            SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
            prefedit.putInt("nightBright", brightness);
            prefedit.commit();
        } else if (!CarHome.nightMode && CarHome.rememberDayBrightness) {
            SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
            prefedit.putInt("dayBright", brightness);
            prefedit.commit();
        }
    }

    /**
     * When checked, it returns control to the system with BRIGHTNESS_OVERRIDE_NONE, turns auto
     * brightness on, disables the seek bar and records -1. When unchecked, it turns auto
     * brightness off and reapplies the seek bar level. brightnessChangedByUser is set in both
     * cases.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getActivity().getWindow().setAttributes(this.windowParams);
            if (!CarHomeUtils.isAutoBrightnessEnabled(getActivity()))
                CarHomeUtils.enableAutoBrightness(getActivity());
            CarHome.brightnessChangedByUser = true;
            CarHome.currentBrightness = -1;
            this.brightnessSeekBar.setEnabled(false);
            if (CarHome.nightMode && CarHome.rememberNightBrightness) {
                SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
                prefedit.putInt("nightBright", -1);
                prefedit.commit();
            } else if (!CarHome.nightMode && CarHome.rememberDayBrightness) {
                SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get()).edit();
                prefedit.putInt("dayBright", -1);
                prefedit.commit();
            }
        } else {

            if (CarHomeUtils.isAutoBrightnessEnabled(getActivity())) {
                CarHomeUtils.disableAutoBrightness(getActivity());
            }
            CarHome.brightnessChangedByUser = true;
            this.brightnessSeekBar.setEnabled(true);
            applyBrightness(this.brightnessSeekBar.getProgress());
        }

        resetCountdown();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        getDialog().setTitle("Set Brightness");
        // Kept so that applyBrightness() and onCheckedChanged() can change screenBrightness and
        // pass the parameters back with setAttributes().
        this.windowParams = getActivity().getWindow().getAttributes();
        // The seek bar starts from the system brightness, or 255 when the setting is absent.
        int systemBrightness = Settings.System.getInt(getActivity().getContentResolver(), "screen_brightness", 255);
        boolean autoBrightnessSet = CarHomeUtils.isAutoBrightnessEnabled(getActivity());
        View root = inflater.inflate(R.layout.brightness_dialog, container);
        Button closeButton = (Button) root.findViewById(R.id.closeButton);
        autoBrightButton = (CheckBox) root.findViewById(R.id.autoBrightness);
        autoBrightButton.setChecked(autoBrightnessSet);
        this.brightnessSeekBar = (SeekBar) root.findViewById(R.id.brightnessLevel);
        this.brightnessSeekBar.setProgress(systemBrightness);
        if (autoBrightnessSet) {
            this.brightnessSeekBar.setEnabled(false);
        }
        RadioGroup uiModeBtns = (RadioGroup) root.findViewById(R.id.uiModeGroup);
        RadioButton dayBtn = (RadioButton) root.findViewById(R.id.dayMode);
        RadioButton nightBtn = (RadioButton) root.findViewById(R.id.nightMode);
        RadioButton autoBtn = (RadioButton) root.findViewById(R.id.autoDayNight);
        // autoDayNight takes precedence over nightMode when choosing which mode button starts
        // checked.
        if (CarHome.autoDayNight) {
            autoBtn.setChecked(true);
        } else if (CarHome.nightMode) {
            nightBtn.setChecked(true);
        } else {
            dayBtn.setChecked(true);
        }
        // Attached after the setChecked() call above, so the initial state does not trigger
        // onCheckedChanged() and rewrite the settings.
        autoBrightButton.setOnCheckedChangeListener(this);
        this.brightnessSeekBar.setOnSeekBarChangeListener(this);
        closeButton.setOnClickListener(new BrightnessClickListener(this, 0));
        dayBtn.setOnClickListener(new BrightnessClickListener(this, 1));
        nightBtn.setOnClickListener(new BrightnessClickListener(this, 2));
        autoBtn.setOnClickListener(new BrightnessClickListener(this, 3));
        // The root is passed because getView() is not yet available until onCreateView returns.
        showCloseCountdown(root);
        return root;
    }

    /**
     * Keeps the level shown for the current mode when the dialog is closed; -1 when automatic.
     */
    public final void saveSettings() {
        // Example: a seek bar at 0 with auto off saves 1, the same floor applyBrightness() uses.
        int brightness = autoBrightButton.isChecked() ? -1 : Math.max(brightnessSeekBar.getProgress(), 1);
        if (CarHome.nightMode ? CarHome.rememberNightBrightness : CarHome.rememberDayBrightness) {
            SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            prefedit.putInt(CarHome.nightMode ? "nightBright" : "dayBright", brightness);
            prefedit.commit();
        }
    }

    /**
     * Shows the brightness of the mode just chosen, which CarHome.applyDisplayMode() has applied.
     */
    public final void refreshViews() {
        int brightness = CarHome.currentBrightness;
        // The listener is detached while syncing the checkbox, so this programmatic change does
        // not run onCheckedChanged() and write the settings again.
        autoBrightButton.setOnCheckedChangeListener(null);
        autoBrightButton.setChecked(brightness == -1);
        autoBrightButton.setOnCheckedChangeListener(this);
        this.brightnessSeekBar.setEnabled(brightness != -1);
        // When automatic (-1), the seek bar keeps its position and is only disabled.
        if (brightness != -1) {
            this.brightnessSeekBar.setProgress(brightness);
        }
        resetCountdown();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Brightness is applied only when the finger lifts, not on each progress step.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        applyBrightness(seekBar.getProgress());
        resetCountdown();
    }
}
