/* Part of the map stand-in (see GoogleMap). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	
	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}
	
	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}
	
	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
			}
		};
	}
	
	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
			}
		};
	}
	
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				return position;
			}
		};
	}
	
	/** Centres the bounds; the zoom is the largest whose 256-unit world still spans them. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current) {
				// The padding is never read, so the zoom depends on the degree span alone;
				// Google's library fits the bounds to the map's pixel size minus the padding.
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
				float zoom = span <= 0 ? 21 : (float) Math.floor(Math.log(360 / span) / Math.log(2));
				return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
			}
		};
	}
}
