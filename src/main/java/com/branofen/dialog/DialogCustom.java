/*
 * Shows a dialog with one or two buttons, optional text and an optional message field, and reports
 * how it closed through DialogResult with the caller's requestCode. Button 1 reports 1, button 2
 * reports 2, and any other close reports -1. When a hint is given, the shared CacheManager message
 * is cleared, then replaced by any typed text before a button reports.
 */
package com.branofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branofen.manager.CacheManager;

import fenbevio.branofen.R;

public class DialogCustom extends Dialog
{
    private DialogResult dialogResult;
    /**
     * Set in each button handler just before dismiss(), so the dismiss() override does not also
     * report -1.
     */
    private boolean dialogResultPerformed = false;
    private int requestCode;
    private Button button1, button2;
    private TextView textViewText;
    private EditText editTextMessage;
    private Context context;

    private CacheManager cacheManager;
    private View layoutToast;
    private String message;
    /**
     * Only button 1 checks this; button 2 closes the dialog even when the field is empty.
     */
    private boolean messageRequired = false;

	public DialogCustom(final Context context, final int requestCode,
	        final DialogResult dialogResult, final String button1Text, final String button2Text, final String text, final String editTextHint)
	{
		super(context, R.style.dialog);
		setContentView(R.layout.it_dialog_custom);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
        this.context = context;
        // Inflated once here and reused by every call to showToast.
        layoutToast = getLayoutInflater().inflate(R.layout.it_layout_toast, (ViewGroup)findViewById(R.id.frameLayoutRoot));
        this.dialogResult = dialogResult;
		this.requestCode = requestCode;

		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		textViewText = (TextView) findViewById(R.id.textViewText);
		editTextMessage = (EditText) findViewById(R.id.editTextMessage);

		button1.setText(button1Text);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // When a message is required and the field is empty, the dialog stays open and
                // only the toast appears.
                if(messageRequired && editTextMessage.getText().toString().length() == 0)
                    showToast();
                else
                {
                    if(editTextMessage.getText().toString().length() > 0)
                        cacheManager.setMessage(editTextMessage.getText().toString());

                    dialogResult.dialogResult(requestCode, 1);
                    // This must come before dismiss(), whose override would otherwise report -1
                    // right after 1.
                    dialogResultPerformed = true;
                    dismiss();
                }
			}
		});

		// A null label hides button 2, which leaves a single-button dialog.
		if(button2Text!=null){
			button2.setText(button2Text);
			button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    if(editTextMessage.getText().toString().length() > 0)
                        cacheManager.setMessage(editTextMessage.getText().toString());

					dialogResult.dialogResult(requestCode, 2);
					dialogResultPerformed = true;
					dismiss();
				}
			});
		}
		else
			button2.setVisibility(View.GONE);

		if(text!=null)
			textViewText.setText(text);
		else
			textViewText.setVisibility(View.GONE);
		
		if(editTextHint != null)
        {
            // The cache manager is fetched only here, so it is set only for dialogs built with a
            // hint.
            cacheManager = CacheManager.getInstance(context);
            cacheManager.clearMessage();
			editTextMessage.setHint(editTextHint);
			editTextMessage.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Call before the user taps button 1; the text given here is what the toast shows.
     */
    public void setMessageRequired(String message)
    {
        this.messageRequired = true;
        this.message = message;
    }

    private void showToast()
    {
        ((TextView)layoutToast.findViewById(R.id.textView)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layoutToast);
        toast.show();
    }

	@Override
	public void dismiss()
	{
		super.dismiss();

		// Reached on back press, an outside touch or a caller's dismiss(), so any close without a
		// button reports -1.
		if(!dialogResultPerformed)
            dialogResult.dialogResult(requestCode, -1);
	}
}
