package com.fenbevio.manager;

import android.content.Context;

/**
 * Units of the device's country: imperial (°F, in, mi) in the US, metric (°C, cm, km) elsewhere.
 * The feed is metric, so the conversions leave metric values unchanged.
 */
public class UnitsManager {
	private static UnitsManager instance;
	private Context context;
	
	public static synchronized UnitsManager getInstance(Context context) {
		if(instance == null)
			instance = new UnitsManager();
		instance.context = context.getApplicationContext();
		return instance;
	}
	
	private boolean isImperial() {
		return "US".equals(context.getResources().getConfiguration().locale.getCountry());
	}
	
	public String getCelsiusFahrenheit() {
		return isImperial() ? "°F" : "°C";
	}
	
	public String getCentimeterInch() {
		return isImperial() ? "in" : "cm";
	}
	
	public String getKilometerMile() {
		return isImperial() ? "mi" : "km";
	}
	
	public int getTemperature(int celsius) {
		return isImperial() ? Math.round(celsius * 9 / 5f + 32) : celsius;
	}
	
	public int getSnowHeight(int centimeters) {
		return isImperial() ? Math.round(centimeters / 2.54f) : centimeters;
	}
	
	public float getDistance(float kilometers) {
		return isImperial() ? kilometers / 1.609344f : kilometers;
	}
}
