package android.view;

import android.app.Activity;
import android.content.Intent;

import zennevik.carhome.LocationPreferences;

/**
 * A tap on the location panel opens the city alert options (request 202).
 */
public final class LocationPanelClickListener implements View.OnClickListener {
    public final LocationPanel panel;

    public LocationPanelClickListener(LocationPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = (Activity) panel.getContext();
        // The panel's context must be an Activity; the result returns to its onActivityResult
        // under request code 202.
        activity.startActivityForResult(new Intent(activity, LocationPreferences.class), 202);
    }
}
