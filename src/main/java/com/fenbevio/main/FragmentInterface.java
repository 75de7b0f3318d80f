package com.fenbevio.main;

/**
 * A CoverPicture page that takes the back key: clearFocus() while its keyboard is up,
 * onBackPressed() while its search is applied.
 */
public interface FragmentInterface {
	public void clearFocus();
	public void onBackPressed();
}
