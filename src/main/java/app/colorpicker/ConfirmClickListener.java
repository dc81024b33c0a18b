/*
 * Handles a positive dialog button in one of two modes. In mode 0, target must be a
 * ColorPickerDialog, and its current color goes to the dialog's preference as a
 * ColorChangeListener. Any other mode treats target as an ActivityHolder whose activity is an
 * OverlaySettingsActivity, and opens the overlay-permission settings screen for this package.
 */
package app.colorpicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.skin.ActivityHolder;
import zennevik.overlaybutton.OverlaySettingsActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

   public final int mode;
   public final Object target;

   public ConfirmClickListener(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      switch (mode) {
      case 0:
         ColorPickerDialog picker = (ColorPickerDialog) target;
         ((ColorChangeListener) picker.preference).onColorChanged(picker.color);
         break;
      default:
         OverlaySettingsActivity activity = (OverlaySettingsActivity) ((ActivityHolder) target).activity;
         // The package: URI opens the settings screen for this package.
         activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
         break;
      }
   }
}
