/*
 * Callback through which implementers receive each new Location fix.
 */
package app.carhome.support;

import android.location.Location;

public interface OnLocationUpdateListener {
    void onLocationChanged(Location location);
}
