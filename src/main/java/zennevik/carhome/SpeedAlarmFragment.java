/*
 * A dialog for the speed alarm settings held in static fields on CarHome. onCreateView loads each
 * control from those fields, then attaches listener objects for the speed picker, spinners,
 * switch, checkbox and speech text. updateControlStates enables the other controls only while the
 * alarm switch is on. On dismissal, the switch state and speech text are copied back to CarHome,
 * and seven CarHome settings are committed to default shared preferences.
 */
package zennevik.carhome;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MyNumberPicker;
import android.widget.Spinner;
import android.widget.Switch;

import app.carhome.support.PickerSelectionListener;
import app.carhome.support.SpeedValueListener;
import app.carhome.support.ToggleChangeListener;

public class SpeedAlarmFragment extends AutoCloseDialogFragment {
    public MyNumberPicker speedPicker;
    public Spinner soundSpinner;
    public Spinner repeatSpinner;
    public Switch alarmSwitch;
    public CheckBox flashCheckBox;
    public EditText speechEditText;
    public Button closeButton2;


    /**
     * Holds 225 labels in descending order: index 0 is "225" and index 224 is "1".
     */
    public static final String[] speedLabels = new String[225];

    static {
        for (int i = 0; i < speedLabels.length; i++)
            speedLabels[i] = String.valueOf(225 - i);
    }

    public final void updateControlStates() {
        if (this.alarmSwitch.isChecked()) {
            this.flashCheckBox.setEnabled(true);
            this.speechEditText.setEnabled(true);
            this.soundSpinner.setEnabled(true);
            this.repeatSpinner.setEnabled(true);
            this.speedPicker.setEnabled(true);
            // Only sound position 1 shows and enables the speech field. Other positions hide it
            // with INVISIBLE, which keeps its layout space.
            if (this.soundSpinner.getSelectedItemPosition() == 1) {
                this.speechEditText.setVisibility(View.VISIBLE);
                this.speechEditText.setEnabled(true);
            } else {
                this.speechEditText.setVisibility(View.INVISIBLE);
                this.speechEditText.setEnabled(false);
            }
        } else {
            // When the switch is off, the controls are disabled but their visibility is left as it
            // was.
            this.flashCheckBox.setEnabled(false);
            this.speechEditText.setEnabled(false);
            this.soundSpinner.setEnabled(false);
            this.repeatSpinner.setEnabled(false);
            this.speedPicker.setEnabled(false);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        final View view = inflater.inflate(R.layout.speedalarm_dialog, container);
        this.alarmSwitch = view.findViewById(R.id.switchSpeedAlarm);
        // The switch and checkbox are set before their change listeners are attached further down,
        // so loading the stored values does not fire those listeners.
        this.alarmSwitch.setChecked(CarHome.speedAlarmEnabled);
        this.flashCheckBox = view.findViewById(R.id.checkboxFlashSpeed);
        this.flashCheckBox.setChecked(CarHome.speedAlarmFlash);
        this.speechEditText = view.findViewById(R.id.customSpeech);
        this.speechEditText.setText(CarHome.speedAlarmCustomSpeech);
        this.soundSpinner = view.findViewById(R.id.soundSpinner);
        this.soundSpinner.setSelection(CarHome.speedAlarmSound);
        this.repeatSpinner = view.findViewById(R.id.repeatSpinner);
        this.repeatSpinner.setSelection(CarHome.speedAlarmRepeat);
        this.closeButton2 = view.findViewById(R.id.closeButton);

        speedPicker = view.findViewById(R.id.numberPicker1);

        // This must run after every control above is found, because it touches all of them,
        // including speedPicker.
        updateControlStates();

        speedPicker.setOnValueChangedListener(new SpeedValueListener(this));

        this.soundSpinner.setOnItemSelectedListener(new PickerSelectionListener(this, 0));

        this.repeatSpinner.setOnItemSelectedListener(new PickerSelectionListener(this, 1));

        this.alarmSwitch.setOnCheckedChangeListener(new ToggleChangeListener(this, 0));

        this.flashCheckBox.setOnCheckedChangeListener(new ToggleChangeListener(this, 1));


        this.speechEditText.addTextChangedListener(new CustomSpeechWatcher(this));

        closeButton2.setOnClickListener(new DialogCloseListener(this));

        showCloseCountdown(view);


        return view;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        // Writing is skipped when the fragment has no activity, but super.onDismiss still runs.
        if (this.getActivity() != null) {
            CarHome.speedAlarmEnabled = this.alarmSwitch.isChecked();
            CarHome.speedAlarmCustomSpeech = this.speechEditText.getText().toString();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
            editor.putString("SpeedAlarmCustomSpeech", CarHome.speedAlarmCustomSpeech);
            editor.putBoolean("SpeedAlarmEnabled", CarHome.speedAlarmEnabled);
            editor.putBoolean("SpeedAlarmFlash", CarHome.speedAlarmFlash);
            editor.putInt("SpeedAlarmRepeat", CarHome.speedAlarmRepeat);
            editor.putInt("SpeedAlarmSound", CarHome.speedAlarmSound);
            editor.putLong("SpeedAlarmRepeatTime", CarHome.speedAlarmRepeatTime);
            editor.putInt("SpeedAlarmSpeed", CarHome.speedAlarmSpeed);
            // commit() writes synchronously before the dialog finishes dismissing.
            editor.commit();
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onResume() {

        // The range 1 to 300 is applied before setValue, so the stored speed is set against these
        // bounds. It is applied again on every resume.
        this.speedPicker.setMinValue(1);
        this.speedPicker.setMaxValue(300);
        this.speedPicker.setWrapSelectorWheel(false);
        this.speedPicker.setOnLongPressUpdateInterval(100L);
        this.speedPicker.setFormatter(null);
        this.speedPicker.setValue(CarHome.speedAlarmSpeed);
        super.onResume();
    }
}
