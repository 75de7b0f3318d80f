/*
 * Stand-in for Google's map renderer, which needs Play services and is not served here. It keeps
 * the markers and the camera, calls the listeners as a map would, and draws nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;
	
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}
	
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}
	
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}
	
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), getMinZoomLevel(), 0, 0);
	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	
	public UiSettings getUiSettings() {
		return uiSettings;
	}
	
	/** Nothing is drawn, so the map type changes nothing. */
	public void setMapType(int mapType) {
	}
	
	public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
		this.infoWindowAdapter = infoWindowAdapter;
	}
	
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}
	
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}
	
	public float getMaxZoomLevel() {
		return 21;
	}
	
	public float getMinZoomLevel() {
		return 2;
	}
	
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}
	
	public void moveCamera(CameraUpdate update) {
		CameraPosition position = update.apply(cameraPosition);
		float zoom = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), position.zoom));
		cameraPosition = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
		if(onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(cameraPosition);
	}
	
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
	
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}
	
	public void clear() {
		markers.clear();
	}
	
	/** What the map shows: its markers, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}
	
	/** A user's tap on a marker's info window: its contents are built, then the listener runs. */
	public void clickInfoWindow(Marker marker) {
		if(infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null)
			infoWindowAdapter.getInfoContents(marker);
		if(onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
