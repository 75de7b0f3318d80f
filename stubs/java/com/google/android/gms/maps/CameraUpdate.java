/* Part of the map stand-in (see GoogleMap): a change of the camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}
