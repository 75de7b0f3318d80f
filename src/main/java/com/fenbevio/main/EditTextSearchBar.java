/*
 * Search EditText that tells the screen owning it to clear focus when the back key is released,
 * before the input method sees the key. setFragment and setActivity register the owner by its
 * runtime type, and onKeyPreIme notifies the first registered owner in a fixed order.
 */
package com.fenbevio.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fenbevio.filter.Filter;
import com.fenbevio.regions.FragmentSimpleISKIFreerideRegionsList;

/**
 * Search bar <tt>EditText</tt>. Communicates with Fragments or Activities.
 * 
 */
public class EditTextSearchBar extends EditText  {

	private AppSectionsPagerAdapter.FragmentWinterRegionsView fragmentWinterRegionsView = null;
	private AppSectionsPagerAdapter.FragmentSnowtrexSearch fragmentSnowtrexSearch = null;
	private FragmentSimpleISKIFreerideRegionsList fragmentSimpleISKIFreerideRegionsList = null;
	private Filter filter = null;

	public EditTextSearchBar(Context context) {
		super(context);
	}

	public EditTextSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditTextSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Fragments of other types are ignored, and registering one type does not clear another, so
	 * when several are set the order in onKeyPreIme decides which one is notified.
	 */
	public void setFragment(Fragment fragment) {
		if(fragment instanceof AppSectionsPagerAdapter.FragmentWinterRegionsView) {
			fragmentWinterRegionsView = (AppSectionsPagerAdapter.FragmentWinterRegionsView) fragment;
		} else if(fragment instanceof AppSectionsPagerAdapter.FragmentSnowtrexSearch) {
			fragmentSnowtrexSearch = (AppSectionsPagerAdapter.FragmentSnowtrexSearch) fragment;
		} else if(fragment instanceof FragmentSimpleISKIFreerideRegionsList) {
			fragmentSimpleISKIFreerideRegionsList = (FragmentSimpleISKIFreerideRegionsList) fragment;
		}
	}
	
	/**
	 * A Filter activity is only notified when no fragment is registered.
	 */
	public void setActivity(Activity activity) {
		if(activity instanceof Filter) {
			filter = (Filter)activity;
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP notifies once per press; the Snowtrex search fragment also gets
		// setText.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {  
			if(fragmentWinterRegionsView != null) {
				fragmentWinterRegionsView.clearFocus();
			} else if(fragmentSnowtrexSearch != null) {
				fragmentSnowtrexSearch.clearFocus();
				fragmentSnowtrexSearch.setText();
			} else if(fragmentSimpleISKIFreerideRegionsList != null) {
				fragmentSimpleISKIFreerideRegionsList.clearFocus();
			} else if(filter != null) {
				filter.clearFocus();
			}
	    }
	    // The key event always goes on to the default handling as well.
	    return super.onKeyPreIme(keyCode, event);
	}

}
