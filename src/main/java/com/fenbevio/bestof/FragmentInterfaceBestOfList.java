package com.fenbevio.bestof;

/**
 * A CoverPicture page with a list and a map.
 */
public interface FragmentInterfaceBestOfList {
	public void mapIsVisible();
	public void showMap();
	public void hideMap();
	public void setSwipeable();
}
