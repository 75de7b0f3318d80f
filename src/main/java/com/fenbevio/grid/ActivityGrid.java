package com.fenbevio.grid;

import com.branofen.BaseActivity;

/**
 * Base screen that counts its restarts. A screen that opens another one for a short look (a web
 * page, for example) calls setIgnoreOnRestartForCount() first, so coming back is not counted.
 */
public class ActivityGrid extends BaseActivity {
	protected int restartCount = 0;
	private boolean ignoreOnRestartForCount = false;
	
	public void setIgnoreOnRestartForCount() {
		ignoreOnRestartForCount = true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if(ignoreOnRestartForCount)
			ignoreOnRestartForCount = false;
		else
			restartCount++;
	}
}
