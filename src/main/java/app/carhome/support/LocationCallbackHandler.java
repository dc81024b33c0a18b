/*
 * Receives fused location results and takes the newest fix. It hands that fix first to the running
 * CarHome activity, then to each registered OnLocationUpdateListener in list order, and finally
 * stores it in the static lastLocation.
 */
package app.carhome.support;

import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import zennevik.carhome.CarHome;

public final class LocationCallbackHandler extends LocationCallback {
	public static Location lastLocation;
	/**
	 * May be null, in which case dispatch skips listeners; removeListener needs it set.
	 */
	public ArrayList listeners;

	@Override
	public final void onLocationResult(LocationResult locationResult) {
		List locations = locationResult.getLocations();
		int size = locations.size();
		// getLocations is ordered oldest to newest, so the last element is the newest fix. An
		// empty batch forwards null.
		dispatchLocation(size == 0 ? null : (Location)locations.get(size - 1));
	}

	public final void dispatchLocation(Location location) {
		ArrayList arrayList = this.listeners;
		// A NullPointerException during dispatch, such as from a cleared activity reference, is
		// swallowed, and lastLocation then keeps its previous value.
		try {
			Reference reference = CarHome.instanceRef;
			// With no CarHome reference, nothing is dispatched and lastLocation is not updated.
			if (reference != null) {
				((CarHome)reference.get()).updateLocation(location);
				if (arrayList != null) {
					for (int i = 0; i < arrayList.size(); i++) {
						((OnLocationUpdateListener)arrayList.get(i)).onLocationChanged(location);
					}
				}
				SystemClock.elapsedRealtime();
				lastLocation = location;
			}
		} catch (NullPointerException nullPointerException) {
		}
	}

	public final void removeListener(OnLocationUpdateListener onLocationUpdateListener) {
		listeners.remove(onLocationUpdateListener);
	}
}
