/*
 * Runs one of two dialog button actions, chosen by an id fixed at construction: id 0 saves the
 * brightness preference, and any other id dismisses that preference's dialog.
 */
package app.colorpicker;

import android.content.DialogInterface;

import zennevik.util.BrightnessPreference;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
   
   public final int id;
   public final BrightnessPreference preference;
   
   
   public ButtonClickListener(BrightnessPreference preference, int id) {
      this.preference = preference;
      this.id = id;
   }
   
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The which argument is ignored, so the action depends only on the id given to the
      // constructor.
      switch (id) {
         case 0:
            preference.saveBrightness();
            break;
         default:
            preference.dialog.dismiss();
            break;
      }
   }
   
   
   
}
