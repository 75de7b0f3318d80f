/* Part of the map stand-in (see GoogleMap). */
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final MarkerOptions options;
	
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return options.getTitle();
	}
	
	public String getSnippet() {
		return options.getSnippet();
	}
}
