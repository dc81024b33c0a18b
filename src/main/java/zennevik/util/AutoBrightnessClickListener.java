package zennevik.util;

import android.view.View;

/**
 * The "automatic" checkbox of the brightness preference: the slider is used only when it is off.
 */
public final class AutoBrightnessClickListener implements View.OnClickListener {
  public final BrightnessPreference preference;

  public AutoBrightnessClickListener(BrightnessPreference preference)
  {
    this.preference = preference;
  }

  @Override
  public final void onClick(View view)
  {
    // The checkbox has already toggled when this runs; checked disables the slider.
    preference.seekBar.setEnabled(!preference.checkBox.isChecked());
  }
}
