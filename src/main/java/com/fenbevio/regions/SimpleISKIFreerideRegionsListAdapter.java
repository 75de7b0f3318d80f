package com.fenbevio.regions;

import android.content.Context;

import java.util.List;

/**
 * Region rows of the A-Z, distance and snow lists.
 */
public class SimpleISKIFreerideRegionsListAdapter extends WinterRegionsListAdapter {

	public SimpleISKIFreerideRegionsListAdapter(Context context, List<WinterRegionsListItem> objects) {
		super(context, objects);
	}
}
