/*
 * Shows a list of strings in a dialog and reports the tapped row's position through DialogResult
 * with the caller's requestCode. Closing it any other way reports -1. The flag set in the click
 * handler stops dismiss() from reporting a second time.
 */
package com.branofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fenbevio.branofen.R;

public class DialogList extends Dialog
{
    private TextView textView;
    private ListView listView;
    private DialogResult dialogResult;
    private boolean dialogResultPerformed = false;
    private int requestCode;
    private DialogListAdapter dialogListAdapter;

	public DialogList(Context context, final int requestCode,
	        final DialogResult dialogResult, String text, String[] array)
	{
		super(context, R.style.dialog);
		setContentView(R.layout.it_dialog_list);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.dialogResult = dialogResult;
        this.requestCode = requestCode;

        textView = (TextView) findViewById(R.id.textView);
        listView = (ListView) findViewById(R.id.listView);

        if(text!=null)
            textView.setText(text);
        else
        {
            // Hiding the title also copies the list's bottom margin to its top margin, so the list
            // keeps even spacing without it.
            textView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)listView.getLayoutParams()).topMargin = ((LinearLayout.LayoutParams)listView.getLayoutParams()).bottomMargin;
        }

        dialogListAdapter = new DialogListAdapter(context, array);
        listView.setAdapter(dialogListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The result is the zero-based row index, so tapping the third entry reports 2,
                // and -1 cannot match any row.
                dialogResult.dialogResult(requestCode, position);
                dialogResultPerformed = true;
                dismiss();
            }
        });

	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		
		if(!dialogResultPerformed)
            dialogResult.dialogResult(requestCode, -1);
	}
}
