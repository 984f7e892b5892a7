/*
 * Defers one of two static calls on a captured BrazeGeofence. Selector 0 runs a2_2.a and any other
 * value runs BrazeGeofenceManager.k, with the result returned as Object.
 */
package app.lookup;

import com.braze.managers.BrazeGeofenceManager;
import com.braze.models.BrazeGeofence;
import com.braze.storage.a2_2;

import kotlin.jvm.functions.Function0;

public final class GeofenceLookup implements Function0 {
	public final BrazeGeofence geofence;

	public final int selector;

	public GeofenceLookup(BrazeGeofence brazeGeofence, int i) {
		this.selector = i;
		this.geofence = brazeGeofence;
	}

	public final Object invoke() {
		switch (selector) {
			case 0:
				return a2_2.a(geofence);
			default:
				return BrazeGeofenceManager.k(geofence);
		}
	}
}
