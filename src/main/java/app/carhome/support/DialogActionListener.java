/*
 * Handles the default-app dialog's buttons. Every action dismisses the dialog first, so it is
 * closed before any settings or browser screen starts.
 */
package app.carhome.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import zennevik.carhome.AppDefaultDialog;

public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final AppDefaultDialog dialog;
	public final int actionId;

	public DialogActionListener(AppDefaultDialog dialog, int actionId) {
		this.actionId = actionId;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// Action 0 opens the app management settings for the default app's package, 1 opens the forum
		// page, any other value only dismisses.
		switch (actionId) {
			case 0:
				dialog.dismiss();
				int defaultCode = AppDefaultDialog.defaultCode;
				Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
				// The settings screen receives the current default app's package in the pkg extra.
				intent.putExtra("pkg", dialog.defaultAppPackage);
				dialog.startActivity(intent);
				break;
			case 1:
				dialog.dismiss();
				intent = new Intent("android.intent.action.VIEW", Uri.parse("https://forum.vendor.example/topic/carhome-ultra"));
				dialog.startActivity(intent);
				break;
			default:
				dialog.dismiss();
		}
	}
}
