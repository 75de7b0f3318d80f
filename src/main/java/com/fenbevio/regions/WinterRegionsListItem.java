/*
 * Holds the data shown for one winter region row, or, when built with the no-argument constructor,
 * a header entry whose image fields are filled in later through setters. The full constructor
 * stores the values as given and derives a search text and two sort keys from them. The adapter
 * reads the getters to build each row, treating a non-null header background image as the mark of
 * a header item and the bitmap together with its loaded flag as the signal to show the header
 * image.
 */
package com.fenbevio.regions;

import android.graphics.Bitmap;
import android.widget.AbsListView;

public class WinterRegionsListItem {
	private String id;
	private String name;
	private int liftsOpen;
	private int liftsTotal;
	private String liftsFormatted;
	private String keywords;
	private double latitude;
	private double longitude;
	private float distance;
	private String distanceFormatted;
	private int isClosedColor;
	private int priority;
	/**
	 * For the snow height, range and forecast fields, the adapter treats -1 as no value and hides
	 * or skips the matching field.
	 */
	private int snowHeight;
	private int snowHeightMin;
	private int snowHeightMax;
	private int temperatureMin;
	private int temperatureMax;
	private int weatherIcon;
	private int newSnowHeight;
	private String newSnowDate;
	private String newSnowDateFormatted;
	private int newSnowHighlightColor;
	private int fineWeatherValue;
	private int snowHeightForecast;
	private String type;
	private String url;
	private int avalancheWarningLevelIcon;
	private String snowCondition; 
	private int liftCountSorting;
	private int snowHeightSorting;
	/**
	 * A non-null value makes the adapter treat this item as a header and inflate the header layout
	 * for it.
	 */
	private String headerBackgroundImage = null;
	private String headerType = null;
	private String headerUrl = null;
	private Bitmap bitmap;
	/**
	 * Sizes the header frame in the adapter; it stays null until set.
	 */
	private AbsListView.LayoutParams layoutParams;
	/**
	 * The adapter shows the bitmap only when this flag is true and the bitmap is non-null, so both
	 * must be set.
	 */
	private boolean bitmapLoaded = false;
	
	public WinterRegionsListItem(String id, String name, int liftsOpen, int liftsTotal, String liftsFormatted, String keywords, double latitude, double longitude, float distance, String distanceFormatted, int isClosedColor, int priority, int snowHeight, int snowHeightMin, int snowHeightMax, int temperatureMin, int temperatureMax, int weatherIcon, int newSnowHeight, String newSnowDate, String newSnowDateFormatted, int newSnowHighlightColor, int fineWeatherValue, int snowHeightForecast, String type, String url, int avalancheWarningLevelIcon, String snowCondition) {
		this.id = id;
		this.name = name;
		this.liftsOpen = liftsOpen;
		this.liftsTotal = liftsTotal;
		this.liftsFormatted = liftsFormatted;		
		// The name is put in front of the keywords so that searches over toString match either
		// one; a null keywords argument becomes the text "null".
		this.keywords = name + " " + keywords;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.distanceFormatted = distanceFormatted;
		this.isClosedColor = isClosedColor;
		this.priority = priority;
		this.snowHeight = snowHeight;
		this.snowHeightMin = snowHeightMin;
		this.snowHeightMax = snowHeightMax;
		this.temperatureMin = temperatureMin;
		this.temperatureMax = temperatureMax;
		this.weatherIcon = weatherIcon;
		this.newSnowHeight = newSnowHeight;
		this.newSnowDate = newSnowDate;
		this.newSnowDateFormatted = newSnowDateFormatted;
		this.newSnowHighlightColor = newSnowHighlightColor;
		this.fineWeatherValue = fineWeatherValue;
		this.snowHeightForecast = snowHeightForecast;
		this.type = type;
		this.url = url;
		this.avalancheWarningLevelIcon = avalancheWarningLevelIcon;
		this.snowCondition = snowCondition;
		
		// needed for sorting: open lifts weigh more than the total count
		if (liftsOpen == 0) {
			this.liftCountSorting = liftsTotal;
		} else {
			// Five open of 20 total gives 5020, while 0 open of 40 total gives 40, so any region
			// with open lifts outranks a closed one as long as totals stay below 1000.
			this.liftCountSorting = (liftsOpen*1000) + liftsTotal;
		}
		
		// needed to sort later
		this.snowHeightSorting = Math.max(snowHeightMax, snowHeight); 
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getLiftsOpen() {
		return liftsOpen;
	}
	
	public int getLiftsTotal() {
		return liftsTotal;
	}
	
	public String getLiftsFormatted() {
		return liftsFormatted;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDistance() {
		return distance;
	}
	
	public String getDistanceFormatted() {
		return distanceFormatted;
	}

	public int getIsClosedColor() {
		return isClosedColor;
	}

	public int getSnowHeight() {
		return snowHeight;
	}
	
	public int getSnowHeightMin() {
		return snowHeightMin;
	}
	
	public int getSnowHeightMax() {
		return snowHeightMax;
	}

	public int getTemperatureMin() {
		return temperatureMin;
	}

	public int getTemperatureMax() {
		return temperatureMax;
	}
	
	public int getWeatherIcon() {
		return weatherIcon;
	}

	public int getNewSnowHeight() {
		return newSnowHeight;
	}
	
	public String getNewSnowDate() {
		return newSnowDate;
	}
	
	public String getNewSnowDateFormatted() {
		return newSnowDateFormatted;
	}
	
	public int getNewSnowHighlightColor() {
		return newSnowHighlightColor;
	}

	public int getFineWeatherValue() {
		return fineWeatherValue;
	}

	public int getSnowHeightForecast() {
		return snowHeightForecast;
	}

	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public int getAvalancheWarningLevelIcon() {
		return avalancheWarningLevelIcon;
	}
	
	public String getSnowCondition() {
		return snowCondition;
	}
	
	public int getLiftCountSorting() {
		return liftCountSorting;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public int getSnowHeightSorting() {
		return snowHeightSorting;
	}
	
	@Override
	public String toString() {
		// Returns the combined name and keyword text, so anything that matches or sorts by
		// toString works on both; header items return an empty string.
		return keywords;
	}
	
	/**
	 * Used for header items; latitude and longitude are set to -1 and all number fields not set
	 * here stay 0 rather than -1.
	 */
	public WinterRegionsListItem() {
		latitude = -1;
		longitude = -1;
		keywords = "";
	}
	
	public void setLayoutParams(AbsListView.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}
	
	public AbsListView.LayoutParams getLayoutParams() {
		return layoutParams;
	}
	
	public void setHeaderBackgroundImage(String headerBackgroundImage) {
		this.headerBackgroundImage = headerBackgroundImage;
	}
	
	public String getHeaderBackgroundImage() {
		return headerBackgroundImage;
	}
	
	public void setHeaderType(String headerType) {
		this.headerType = headerType;
	}
	
	public String getHeaderType() {
		return headerType;
	}
	
	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}
	
	public String getHeaderUrl() {
		return headerUrl;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Set to true only after the bitmap has been stored, because the adapter checks this flag
	 * together with a non-null bitmap.
	 */
	public void setBitmapLoaded(boolean bitmapLoaded) {
		this.bitmapLoaded = bitmapLoaded;
	}
	
	public boolean isBitmapLoaded() {
		return bitmapLoaded;
	}
}
