/*
 * Holds one beacon's display data: colour, a scaled icon bitmap, title, subtitle, RSSI, radar
 * position and an optional downloaded image. The icon is decoded and scaled in the constructor
 * using two static settings, so setResources and setBitmapBeaconRadarItemSizePx must be called
 * before any item is created; BeaconRadar.generateContent does so.
 */
package com.fenbevio.beaconradar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BeaconRadarItem {
	private byte[] imageData;
	private boolean imageDataLoaded; // true => loading the image has been attempted
	/**
	 * Radar coordinates, zero until setX and setY are called; this class only stores them.
	 */
	private float x;
	private float y;
	
	private int color;
	private Bitmap bitmap;
	private String imageUrl;
	private String subtitle;
	private String title;
	private int rssi;
	
	private static int bitmapBeaconRadarItemSizePx;
	private static Resources resources;
	
	public BeaconRadarItem(int color, int id, String imageUrl, String subtitle, String title, int rssi) {
		this.imageData = null;
		this.imageDataLoaded = false;
		
		this.color = color;
		
		// The id is a drawable resource id; the decoded image is scaled with filtering to a square
		// of bitmapBeaconRadarItemSizePx on each side.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
		
		this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmapBeaconRadarItemSizePx, bitmapBeaconRadarItemSizePx, true);
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
		this.title = title;
		this.rssi = rssi;
	}
	
	public static void setBitmapBeaconRadarItemSizePx(int bitmapBeaconRadarItemsSizePx) {
		BeaconRadarItem.bitmapBeaconRadarItemSizePx = bitmapBeaconRadarItemsSizePx;
	}
	
	public static int getBitmapBeaconRadarItemSizePx() {
		return bitmapBeaconRadarItemSizePx;
	}
	
	public static void setResources(Resources resources) {
		BeaconRadarItem.resources = resources;
	}
	
	public int getColor() {
		return color;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getRssi() {
		return rssi;
	}
	
	public byte[] getImageData() {
		return imageData;
	}
	
	public boolean isImageLoaded() {
		return imageDataLoaded;
	}
	
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
	
	/**
	 * Only ever set to true; it is called after each load attempt, with or without data.
	 */
	public void setImageDataLoaded() {
		this.imageDataLoaded = true;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public float getX() {
		return x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public float getY() {
		return y;
	}
}
