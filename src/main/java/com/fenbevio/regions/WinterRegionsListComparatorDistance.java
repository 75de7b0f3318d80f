/*
 * Sorts regions by ascending distance with Float.compare, so 2.5 comes before 10.0 and NaN sorts
 * after every number. getInstance lazily creates one shared instance and hands it out.
 */
package com.fenbevio.regions;

import java.util.Comparator;

/**
 * Orders regions by distance, nearest first.
 */
public class WinterRegionsListComparatorDistance implements Comparator<WinterRegionsListItem> {

	private static WinterRegionsListComparatorDistance instance;

	@Override
	public int compare(WinterRegionsListItem item1, WinterRegionsListItem item2) {
		return Float.compare(item1.getDistance(), item2.getDistance());
	}
	
	public static WinterRegionsListComparatorDistance getInstance() {
		if(instance == null) {
			instance = new WinterRegionsListComparatorDistance();
		}
		return instance;
	}
}
