package com.fenbevio.bestof;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the regions list's map layout.
 */
public class NiceSupportMapFragment extends SupportMapFragment {
}
