/*
 * Handles dialog button clicks chosen by an integer mode: mode 1 cancels the dialog, mode 6
 * restores the default shortcuts on the current CarHome instance and shows a confirmation toast,
 * and any other mode, including 0, returns without doing anything. The platform's own button
 * handling still closes the dialog.
 */
package app.colorpicker;

import android.content.DialogInterface;
import android.widget.Toast;

import zennevik.carhome.CarHome;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;

   public DialogClickListener(int mode) {
      this.mode = mode;
   }

   /**
    * The picker argument is not stored; this constructor only gives ColorPickerDialog's Cancel
    * button mode 0, so cancelling leaves the preference unchanged.
    */
   public DialogClickListener(ColorPickerDialog colorPickerDialog) {
      mode = 0;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (mode) {
      case 0:
         break;
      case 1:
         dialog.cancel();
         return;
   
      case 6:
         // instanceRef.get() is called again for the toast context, so the referenced CarHome must
         // still be present for both calls.
         CarHome.instanceRef.get().restoreDefaultShortcuts();
         Toast.makeText(CarHome.instanceRef.get().getApplicationContext(), "Custom shortcuts replaced with defaults.", Toast.LENGTH_SHORT).show();
      // Case 6 has no break and falls into default, which only returns.
      default:
         return;
      }
   }

   private void onClickNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onPositiveNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onNegativeNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onNeutralNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onItemNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onConfirmNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onDeclineNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onCloseNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onBackNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onLaterNoOp(DialogInterface dialogInterface, int i) {
   }

   private void onSkipNoOp(DialogInterface dialogInterface, int i) {
   }
}
