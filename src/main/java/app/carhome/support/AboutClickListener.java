/*
 * Handles clicks on the about dialog's buttons. Each button gets its own listener instance, and
 * the stored action id decides what a click does. Ids 0 and 1 close the dialog, then either notify
 * the running CarHome activity or open the tutorial dialog on that activity's fragment manager. Id
 * 2 builds a plain-text problem report from device and app settings and offers it through a send
 * chooser. Id 3 opens a web page. Any other id closes the dialog and shows the change log from a
 * raw resource. CarHome.instanceRef must still hold the activity when a click for ids 0, 1 or the
 * default arrives.
 */
package app.carhome.support;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.HtmlDialog;
import android.view.View;
import android.widget.Toast;

import zennevik.carhome.AboutFragment;
import zennevik.carhome.CarHome;
import zennevik.carhome.R;
import zennevik.carhome.TutorialFragment;

public final class AboutClickListener implements View.OnClickListener {
	public final AboutFragment aboutFragment;
	public final int actionId;

	/**
	 * The action id is fixed here, so one instance serves exactly one button.
	 */
	public AboutClickListener(AboutFragment aboutFragment, int actionId) {
		this.actionId = actionId;
		this.aboutFragment = aboutFragment;
	}

	@Override
	public final void onClick(View view) {
		switch (actionId) {
			case 0:
				aboutFragment.dismiss();
				CarHome.instanceRef.get().onAboutDismissed();
				break;
			// Closes this dialog before showing the tutorial, so the two dialogs never overlap.
			case 1:
				aboutFragment.dismiss();
				FragmentManager fragmentManager = CarHome.instanceRef.get().getFragmentManager();
				DialogFragment fragment = new TutorialFragment();
				fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				fragment.show(fragmentManager, "fragment_edit_name");
				break;
			case 2:
				// Any exception while building or sending the report, such as a failed package
				// lookup, ends in a long error toast instead of a crash.
				try {
					PackageInfo packageInfo = aboutFragment.getActivity().getPackageManager().getPackageInfo(aboutFragment.getActivity().getPackageName(), 0);
					String versionName = packageInfo.versionName;
					// The report opens with blank lines for the user's text, followed by one
					// labeled line per device or setting value.
					String report = "Please describe your problem here:\n\n\n\nDevice Information: \n\nBrand: " + Build.BRAND;
					report = report + "\nDevice: " + Build.DEVICE;
					report = report + "\nManufacturer: " + Build.MANUFACTURER;
					report = report + "\nModel: " + Build.MODEL;
					report = report + "\nOS Version: " + Build.VERSION.SDK;
					report = report + "\nLicense Status: " + CarHome.licenseStatus;
					report = report + "\nCHU Version: " + versionName;
					// A null name is reported as NONE, so the line is always present in the
					// report.
					String carDockApp = aboutFragment.getCarDockAppName();
					if (carDockApp != null) {
						report = report + "\nDefault Car Dock App: " + carDockApp;
					} else {
						report = report + "\nDefault Car Dock App: NONE";
					}
					report = report + "\nGlobal Settings: " + CarHome.globalSettings;
					report = report + "\nCar Dock Mode: " + CarHome.carDockMode;
					report = report + "\nBT On: " + CarHome.btOnSetting;
					report = report + "\nBT Off: " + CarHome.btOffSetting;
					report = report + "\n\n\n";
					// The plain SEND action with a text/plain type goes through a chooser, so the
					// user picks the app. Subject, body and a recipient array travel as the
					// standard extras.
					Intent intent = new Intent("android.intent.action.SEND");
					intent.putExtra("android.intent.extra.SUBJECT", "CarHome Ultra");
					intent.putExtra("android.intent.extra.TEXT", report);
					intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@vendor.example"});
					intent.setType("text/plain");
					aboutFragment.startActivity(Intent.createChooser(intent, "Send mail"));
				} catch (Exception exception) {
					Toast.makeText(aboutFragment.getActivity().getApplicationContext(), "Error sending log.", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				Uri uri = Uri.parse("http://vendor.example/wordpress/?cat=6");
				aboutFragment.startActivity(new Intent("android.intent.action.VIEW", uri));
				break;
			// Unknown ids fall here, so any id above 3 shows the change log.
			default:
				aboutFragment.dismiss();
				Activity activity = CarHome.instanceRef.get();
				new HtmlDialog("Change Log", R.raw.update).show(activity.getFragmentManager(), "fragment_edit_name");
		}
	}
}
