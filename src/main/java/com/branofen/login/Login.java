package com.branofen.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import fenbevio.branofen.R;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: it says that sign-in is not
 * available and finishes when its button is pressed. The caller then starts itself again.
 */
public class Login extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
