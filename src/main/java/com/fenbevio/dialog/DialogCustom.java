package com.fenbevio.dialog;

import android.content.Context;

/**
 * com.branofen's DialogCustom with positions counted from 0: button1 reports 0, button2 1 and any
 * other close -1. The theme and title are not used: the dialog has its own style and no title.
 */
public class DialogCustom extends com.branofen.dialog.DialogCustom {

	public DialogCustom(Context context, int theme, int requestCode, final DialogResult dialogResult, String title, String text, String editTextHint, String button1Text, String button2Text) {
		super(context, requestCode, new com.branofen.dialog.DialogResult() {
			@Override
			public void dialogResult(int requestCode, int position) {
				dialogResult.dialogResult(requestCode, position == -1 ? -1 : position - 1);
			}
		}, button1Text, button2Text, text, editTextHint);
	}
}
