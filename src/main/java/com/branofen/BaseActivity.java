package com.branofen;

import android.support.v4.app.FragmentActivity;

/**
 * Base screen. backPressed tells background tasks that the user has left, so their results are
 * dropped.
 */
public class BaseActivity extends FragmentActivity
{
	protected boolean backPressed = false;

	@Override
	public void onBackPressed()
	{
		backPressed = true;
		super.onBackPressed();
	}
}
