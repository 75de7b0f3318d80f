package com.branofen.manager;

import android.content.Context;

/**
 * Holds the text typed into a DialogCustom until its caller reads it.
 */
public class CacheManager
{
	private static CacheManager instance;
	private String message;

	public static synchronized CacheManager getInstance(Context context)
	{
		if(instance == null)
			instance = new CacheManager();
		return instance;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public void clearMessage()
	{
		message = null;
	}
}
