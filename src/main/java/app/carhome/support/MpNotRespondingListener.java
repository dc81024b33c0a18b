/*
 * Handles the media player not responding dialog: action 0 only dismisses it, and any other id
 * dismisses it and launches the app named by the dialog's packageName through its launch intent.
 */
package app.carhome.support;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import zennevik.carhome.MpNotRespondingDialog;

public final class MpNotRespondingListener implements View.OnClickListener {
	public final int actionId;
	public final MpNotRespondingDialog dialog;

	public MpNotRespondingListener(MpNotRespondingDialog mpNotRespondingDialog, int actionId) {
		this.actionId = actionId;
		dialog = mpNotRespondingDialog;
	}

	@Override
	public final void onClick(View view) {
		switch (actionId) {
			case 0:
				dialog.dismiss();
				break;
			default:
				dialog.dismiss();
				// Failures from the launch-intent lookup or the start are logged to logcat and to
				// file instead of crashing.
				try {
					Intent launchIntent = dialog.getActivity().getPackageManager().getLaunchIntentForPackage(dialog.packageName);
					dialog.getActivity().startActivity(launchIntent);
				} catch (Exception exception) {
					Log.e("CarHome", "Exception in MpNotResponding", exception);
					CarHomeUtils.logToFile("Exception in MpNotResponding");
					CarHomeUtils.logException(exception);
				}
		}
	}
}
