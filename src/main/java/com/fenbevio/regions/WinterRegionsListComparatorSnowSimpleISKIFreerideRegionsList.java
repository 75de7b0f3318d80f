/*
 * Sorts regions by descending snow height by passing the arguments to Integer.compare swapped, so
 * 120 comes before 40. Equal heights compare as 0. getInstance lazily creates one shared instance
 * and hands it out.
 */
package com.fenbevio.regions;

import java.util.Comparator;

/**
 * Orders regions by snow height, deepest first.
 */
public class WinterRegionsListComparatorSnowSimpleISKIFreerideRegionsList implements Comparator<WinterRegionsListItem> {

	private static WinterRegionsListComparatorSnowSimpleISKIFreerideRegionsList instance;

	@Override
	public int compare(WinterRegionsListItem item1, WinterRegionsListItem item2) {
		return Integer.compare(item2.getSnowHeightSorting(), item1.getSnowHeightSorting());
	}
	
	public static WinterRegionsListComparatorSnowSimpleISKIFreerideRegionsList getInstance() {
		if(instance == null) {
			instance = new WinterRegionsListComparatorSnowSimpleISKIFreerideRegionsList();
		}
		return instance;
	}
}
