package com.fenbevio.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.EditText;

import com.fenbevio.R;
import com.fenbevio.regions.FragmentSimpleISKIFreerideRegionsList;

/**
 * CoverPicture's pages: the winter regions list in tab mode, configured by its arguments.
 */
public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
	private String url;
	
	public AppSectionsPagerAdapter(FragmentManager fragmentManager, String url) {
		super(fragmentManager);
		this.url = url;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new FragmentSimpleISKIFreerideRegionsList();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		arguments.putString("url", url);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	/**
	 * One page: only one page may hold the map layout, whose map joins the activity's fragment
	 * manager.
	 */
	@Override
	public int getCount() {
		return 1;
	}
	
	public static class FragmentWinterRegionsView extends FragmentSimpleISKIFreerideRegionsList {
	}
	
	public static class FragmentSnowtrexSearch extends FragmentSimpleISKIFreerideRegionsList {
		/**
		 * Puts the last submitted search back into the search field.
		 */
		public void setText() {
			((EditText) getView().findViewById(R.id.editTextSearch)).setText(lastSearch);
		}
	}
}
