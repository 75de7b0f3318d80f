package com.fenbevio.regions;

import android.os.Bundle;

import com.fenbevio.R;
import com.fenbevio.grid.ActivityGrid;

/**
 * Shows FragmentSimpleISKIFreerideRegionsList on its own screen. The fragment reads its settings
 * (url, type, favorites, header extras) from this screen's intent.
 */
public class ActivitySimpleISKIFreerideRegionsList extends ActivityGrid {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_iski_freeride_regions_list);
		
		if(savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutContent, new FragmentSimpleISKIFreerideRegionsList()).commit();
	}
}
