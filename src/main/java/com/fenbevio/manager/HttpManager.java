package com.fenbevio.manager;

import android.content.Context;

/**
 * Hands requests on to com.branofen's HttpManager.
 */
public class HttpManager {
	private static HttpManager instance;
	private com.branofen.manager.HttpManager httpManager;
	
	private HttpManager(Context context) {
		httpManager = com.branofen.manager.HttpManager.getInstance(context);
	}
	
	public static synchronized HttpManager getInstance(Context context) {
		if(instance == null)
			instance = new HttpManager(context);
		return instance;
	}
	
	/**
	 * The body as text, or null when there is no answer.
	 */
	public String httpGet(String url) {
		return httpManager.httpGet(url, false);
	}
	
	/**
	 * The body's bytes, or null when there is no answer.
	 */
	public byte[] httpGetByteArray(String url) {
		return httpManager.httpGetImage(url);
	}
}
