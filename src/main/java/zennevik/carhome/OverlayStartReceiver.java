package zennevik.carhome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ChuService's local receiver for the "action" broadcast CarHomeApplication.startOverlay sends:
 * puts the service's overlay button on the screen.
 */
public class OverlayStartReceiver extends BroadcastReceiver {
    public final ChuService service;

    public OverlayStartReceiver(ChuService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Local broadcasts are delivered on the main thread, so the overlay views are added from
        // the UI thread.
        service.getOverlayButton().addViews(service.getApplicationContext());
    }
}
