/* Part of the map stand-in (see GoogleMap): the fragment shows a plain area for the map. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	
	public GoogleMap getMap() {
		if(map == null)
			map = new GoogleMap();
		return map;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(0xC5, 0xE1, 0xA5));
		return view;
	}
}
