package com.fenbevio.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenbevio.regions.ActivitySimpleISKIFreerideRegionsList;

/**
 * Maps a content type to the Intent that opens it.
 */
public class TypeManager {
	private static TypeManager instance;
	private Context context;
	
	public static synchronized TypeManager getInstance(Context context) {
		if(instance == null)
			instance = new TypeManager();
		instance.context = context.getApplicationContext();
		return instance;
	}
	
	/**
	 * "simpleWinterRegionsList" and "simpleISKIFreerideRegionsList" open the regions list (the
	 * first without its map), "web" opens the URL in the browser; any other type gives null. The
	 * header arguments become the header extras when given. position is not used by any target.
	 */
	public Intent getIntent(String type, String url, String headerBackgroundImage, int headerHeight, int position, String headerType) {
		Intent intent;
		
		if("simpleWinterRegionsList".equals(type)) {
			intent = new Intent(context, ActivitySimpleISKIFreerideRegionsList.class);
			intent.putExtra("url", url);
			intent.putExtra("type", type);
		}
		else if("simpleISKIFreerideRegionsList".equals(type)) {
			intent = new Intent(context, ActivitySimpleISKIFreerideRegionsList.class);
			intent.putExtra("url", url);
		}
		else if("web".equals(type)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("ignoreOnRestartForCount", true);
			return intent;
		}
		else
			return null;
		
		if(headerBackgroundImage != null && headerBackgroundImage.length() > 0) {
			intent.putExtra("headerBackgroundImage", headerBackgroundImage);
			intent.putExtra("headerHeight", headerHeight);
		}
		if(headerType != null)
			intent.putExtra("headerType", headerType);
		
		return intent;
	}
}
