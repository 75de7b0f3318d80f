/*
 * Supplies the inner view of a Google Maps marker info window from the marker's title and snippet.
 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for what
 * goes inside.
 */
package com.fenbevio.infowindow;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenbevio.R;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window contents: the marker's title and snippet, and with showArrow an arrow that says a
 * tap opens the region.
 */
public class InfoWindowAdapterCustom implements InfoWindowAdapter {
	private Activity activity;
	private boolean showArrow;
	
	public InfoWindowAdapterCustom(Activity activity, boolean showArrow) {
		this.activity = activity;
		this.showArrow = showArrow;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated on every call, with no parent, because it is not attached to any
		// layout here.
		View view = activity.getLayoutInflater().inflate(R.layout.info_window, null);
		
		((TextView) view.findViewById(R.id.textViewTitle)).setText(marker.getTitle());
		TextView textViewSnippet = (TextView) view.findViewById(R.id.textViewSnippet);
		textViewSnippet.setText(marker.getSnippet());
		// A null or empty snippet hides its line, so the window shrinks to the title alone. The
		// arrow is only ever made visible here, never hidden.
		if(marker.getSnippet() == null || marker.getSnippet().length() == 0)
			textViewSnippet.setVisibility(View.GONE);
		if(showArrow)
			view.findViewById(R.id.imageViewArrow).setVisibility(View.VISIBLE);
		
		return view;
	}
}
