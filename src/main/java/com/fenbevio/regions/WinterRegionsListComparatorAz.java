/*
 * Sorts regions alphabetically by name with case ignored, so "alpha" comes before "Beta".
 * getInstance lazily creates one shared instance and hands it out.
 */
package com.fenbevio.regions;

import java.util.Comparator;

/**
 * Orders regions by name, ignoring case.
 */
public class WinterRegionsListComparatorAz implements Comparator<WinterRegionsListItem> {

	private static WinterRegionsListComparatorAz instance;

	@Override
	public int compare(WinterRegionsListItem item1, WinterRegionsListItem item2) {
		return item1.getName().compareToIgnoreCase(item2.getName());
	}
	
	public static WinterRegionsListComparatorAz getInstance() {
		if(instance == null) {
			instance = new WinterRegionsListComparatorAz();
		}
		return instance;
	}
}
