/*
 * Supports the power preference entries by mapping a fixed action id to either the overlay
 * settings screen or the subscription dialog.
 */
package app.carhome.support;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.preference.Preference;

import zennevik.carhome.PowerPreferences;
import zennevik.carhome.R;
import zennevik.overlaybutton.OverlaySettingsActivity;
import zennevik.subscription.SubscriptionDialogFragment;

/**
 * Handles two entries on the power preferences screen. Action 0 opens the overlay settings
 * activity and passes the overlay icon resource in the iconID extra. Any other id shows the
 * subscription dialog, untitled and styled, under the version_dialog tag.
 */
public final class PowerPreferenceClickListener implements Preference.OnPreferenceClickListener {
	public final PowerPreferences preferences;
	public final int actionId;

	public PowerPreferenceClickListener(PowerPreferences powerPreferences, int actionId) {
		this.actionId = actionId;
		preferences = powerPreferences;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		switch (actionId) {
			case 0:
				Intent intent = new Intent(preference.getContext(), OverlaySettingsActivity.class);
				int overlayId = OverlaySettingsActivity.overlayId;
				intent.putExtra("iconID", R.drawable.overlay_icon);
				preferences.startActivity(intent);
				break;
			default:
				FragmentManager fragmentManager = preferences.getFragmentManager();
				DialogFragment subscriptionDialogFragment = new SubscriptionDialogFragment();
				subscriptionDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
				subscriptionDialogFragment.show(fragmentManager, "version_dialog");
		}
		// Returning false leaves the preference's own default click handling free to run as well.
		return false;
	}
}
