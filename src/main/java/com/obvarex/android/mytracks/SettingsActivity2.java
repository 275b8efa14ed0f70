/*
 * Shows SettingsFragment as the activity's whole content and keeps the running instance in the
 * static settingsContext while it exists.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SettingsActivity2 extends AppCompatActivity {

	static Context settingsContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settingsContext = this;
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		
		getActionBar();
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still holds this instance, so a newer instance that already replaced
		// it keeps its reference.
		if (settingsContext == this) {
			settingsContext = null;
		}
		super.onDestroy();
	}
}
