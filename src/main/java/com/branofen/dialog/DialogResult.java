package com.branofen.dialog;

/**
 * Receives the outcome of a dialog: the request code it was opened with and the chosen position.
 */
public interface DialogResult
{
	void dialogResult(int requestCode, int position);
}
