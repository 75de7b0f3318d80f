package com.fenbevio.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last good answer per URL on the device.
 */
public class CacheManager {
	private static CacheManager instance;
	private SharedPreferences sharedPreferences;
	
	public static synchronized CacheManager getInstance(Context context) {
		if(instance == null)
			instance = new CacheManager();
		instance.sharedPreferences = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
		return instance;
	}
	
	public void save(String url, String data) {
		sharedPreferences.edit().putString(url, data).commit();
	}
	
	/**
	 * The saved answer, or null when there is none.
	 */
	public String retrieve(String url) {
		return sharedPreferences.getString(url, null);
	}
}
