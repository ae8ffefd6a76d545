package com.RennoVel;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name and version.
 */
public class AndroidV2About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
