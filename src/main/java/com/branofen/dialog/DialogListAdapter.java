/*
 * Adapts a string array to a list with one it_dialog_list_row text row per entry, in array order.
 */
package com.branofen.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import fenbevio.branofen.R;

/**
 * One text row per string.
 */
public class DialogListAdapter extends ArrayAdapter<String>
{
	public DialogListAdapter(Context context, String[] array)
	{
		super(context, R.layout.it_dialog_list_row, array);
	}
}
