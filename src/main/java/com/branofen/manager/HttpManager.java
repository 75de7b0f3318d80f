package com.branofen.manager;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests. When the system property "server" is set (e.g. http://127.0.0.1:8123), every
 * request goes there instead of the URL's own scheme, host and port, keeping path and query.
 */
public class HttpManager
{
	private static HttpManager instance;

	public static synchronized HttpManager getInstance(Context context)
	{
		if(instance == null)
			instance = new HttpManager();
		return instance;
	}

	/**
	 * Returns the body as text, or null when there is no answer. With unauthorized true an HTTP
	 * 401 comes back as the text "401".
	 */
	public String httpGet(String url, boolean unauthorized)
	{
		try
		{
			HttpURLConnection connection = open(url);
			if(unauthorized && connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				return "401";
			byte[] body = read(connection);
			return body == null ? null : new String(body, "UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the body's bytes, or null when there is no answer.
	 */
	public byte[] httpGetImage(String url)
	{
		try
		{
			return read(open(url));
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private HttpURLConnection open(String url) throws IOException
	{
		String server = System.getProperty("server");
		URL target = new URL(url);
		if(server != null && server.length() > 0)
			target = new URL(server + target.getFile());
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	private byte[] read(HttpURLConnection connection) throws IOException
	{
		try
		{
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while((length = inputStream.read(buffer)) != -1)
				byteArrayOutputStream.write(buffer, 0, length);
			inputStream.close();
			return byteArrayOutputStream.toByteArray();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
