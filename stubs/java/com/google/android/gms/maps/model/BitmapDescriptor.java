/* Part of the map stand-in (see GoogleMap): a marker's image, which the stand-in does not draw. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
