package com.fenbevio.dialog;

/**
 * Receives the outcome of a DialogCustom: 0 for button1, 1 for button2, -1 for any other close.
 */
public interface DialogResult {
	public void dialogResult(int requestCode, int position);
}
