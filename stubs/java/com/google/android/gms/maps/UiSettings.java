/* Part of the map stand-in (see GoogleMap). */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
