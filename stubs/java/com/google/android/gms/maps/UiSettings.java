/* Part of the map stand-in (see GoogleMap). */
package com.google.android.gms.maps;

public final class UiSettings {
	/** The stand-in shows no controls of its own. */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
