/*
 * Edits one stored brightness level through a dialog that holds a slider and an automatic
 * checkbox. onBindView reads the persisted value, builds the dialog and sets its controls; onClick
 * shows that dialog, and saveBrightness writes the choice back. onClick relies on an earlier bind
 * having built the dialog.
 */
package zennevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.colorpicker.ButtonClickListener;

import zennevik.carhome.R;

public class BrightnessPreference extends Preference
{

  public AlertDialog dialog;
  public SeekBar     seekBar;
  public CheckBox    checkBox;
  /**
   * A slider position from 0 to 255, or -1 for automatic.
   */
  public int         currentValue;
  public int         defaultValue;

  public BrightnessPreference(Context context)
  {
    super(context);
  }

  @Override
  public final void onBindView(View view)
  {
    currentValue = getPersistedInt(defaultValue);

    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialoglayout = layoutInflater.inflate(R.layout.brightness, (ViewGroup) view.findViewById(R.id.brightnessRoot));

    checkBox = (CheckBox) dialoglayout.findViewById(R.id.checkBox1);
    seekBar = (SeekBar) dialoglayout.findViewById(R.id.seekBar1);
    seekBar.setMax(255);
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(dialoglayout);
    builder.setTitle("Select Brightness");
    // Both buttons share one listener class, told apart by the code passed with this preference.
    builder.setPositiveButton("Ok", new ButtonClickListener(this, 0));
    builder.setNegativeButton("Cancel", new ButtonClickListener(this, 1));
    // The checkbox turns the slider off while brightness is automatic.
    checkBox.setOnClickListener(new AutoBrightnessClickListener(this));

    // The dialog is rebuilt on every bind, replacing the previous one.
    dialog = builder.create();

    seekBar.setProgress(currentValue);
    // -1 is automatic brightness
    checkBox.setChecked(currentValue == -1);
    seekBar.setEnabled(currentValue != -1);

    super.onBindView(view);
  }

  @Override
  public final void onClick()
  {
    dialog.show();

    super.onClick();
  }

  // -1 stands for automatic brightness; a zero level is stored as 5
  public final void saveBrightness()
  {
    // A checked box wins whatever the slider position is.
    if (checkBox.isChecked())
    {
      persistInt(-1);
    }
    else
    {

      if (seekBar.getProgress() == 0)
      {
        persistInt(5);
      }
      else
      {
        persistInt(seekBar.getProgress());
      }
    }
    this.dialog.dismiss();
  }
}
