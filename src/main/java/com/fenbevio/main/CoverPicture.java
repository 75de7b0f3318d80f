package com.fenbevio.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fenbevio.R;
import com.fenbevio.bestof.FragmentInterfaceBestOfList;
import com.fenbevio.grid.ActivityGrid;

import java.util.HashMap;

/**
 * The start screen: a pager of winter regions pages. Back first leaves a page's search field,
 * then clears its applied search, then closes the screen.
 */
public class CoverPicture extends ActivityGrid {
	private SwipeableViewPager viewPager;
	private FragmentInterface keyboard;
	private FragmentInterface activeElement;
	private HashMap<Integer, FragmentInterfaceBestOfList> bestOfLists = new HashMap<Integer, FragmentInterfaceBestOfList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover_picture);
		
		viewPager = (SwipeableViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new AppSectionsPagerAdapter(getSupportFragmentManager(), getResources().getString(R.string.regions_url)));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page that was left with its map unlocked must not keep the swipe off.
				viewPager.setSwipeable(true);
				
				if(bestOfLists.get(position) != null)
					bestOfLists.get(position).setSwipeable();
			}
		});
	}
	
	public SwipeableViewPager getViewPager() {
		return viewPager;
	}
	
	public void addKeyboard(FragmentInterface fragmentInterface) {
		keyboard = fragmentInterface;
	}
	
	public void removeKeyboard() {
		keyboard = null;
	}
	
	public void addActiveElement(FragmentInterface fragmentInterface) {
		activeElement = fragmentInterface;
	}
	
	public void removeActiveElement() {
		activeElement = null;
	}
	
	public void addBestOfList(int position, FragmentInterfaceBestOfList fragmentInterfaceBestOfList) {
		bestOfLists.put(position, fragmentInterfaceBestOfList);
	}
	
	@Override
	public void onBackPressed() {
		if(keyboard != null)
			keyboard.clearFocus();
		else if(activeElement != null)
			activeElement.onBackPressed();
		else
			super.onBackPressed();
	}
}
