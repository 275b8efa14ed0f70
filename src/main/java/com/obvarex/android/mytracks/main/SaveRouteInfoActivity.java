/*
 * Shows a form for naming, describing and typing a finished route and returns it to the caller as
 * an activity result. onCreate preselects a route type from the stored preference or, failing
 * that, from the average speed passed in. The spinner listener then updates iRouteTypeClicked
 * through setRouteTypeClicked. Three buttons end the dialog: cancel returns -2, save returns
 * RESULT_OK with no data, and move_button returns code 1 with the route details and also stores
 * the auto-save choice.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteTypeAdapter;
import com.obvarex.android.mytracks.SpinnerSelectionListener;
import com.obvarex.android.mytracks.TrackUtils;

@Deprecated
public class SaveRouteInfoActivity extends MyAppCompatActivity {
	private EditText etRouteName;
	private EditText etRouteDesc;
	private CheckBox cbxAutoSaveNextTime;
	/**
	 * Route type code: the index into the route_types array plus 10, so 10 is the first entry.
	 */
	private int iRouteTypeClicked;
	private Context mContext;

	// Used by the route type spinner listener.
	public static void setRouteTypeClicked(SaveRouteInfoActivity activity, int routeType) {
		activity.iRouteTypeClicked = routeType;
	}

	void onCancelClick(View v) {
		setResult(-2, null);
		finish();
	}

	void onOkClick(View v) {
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	private void onSaveClick(String[] routeTypes, View v) {
		TrackUtils.savePrefBoolean(mContext, "pref_auto_save_route_when_stopped", cbxAutoSaveNextTime.isChecked());
		Intent intent = new Intent();
		String logLine = "route type4:";
		logLine += iRouteTypeClicked;
		Log.d("MyTracks",logLine);
		intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", TrackUtils.sanitizeText(etRouteName.getText().toString().trim()));
		intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", TrackUtils.sanitizeText(etRouteDesc.getText().toString().trim()));
		intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", iRouteTypeClicked);
		// Subtracting 10 recovers the array index, e.g. code 12 sends routeTypes[2]; a code below
		// 10 or past the array throws an ArrayIndexOutOfBoundsException.
		intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType2", routeTypes[iRouteTypeClicked-10]);
		intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareChecked", false);
		setResult(1, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_route_name);

		Log.d("MyTracks","SaveRouteName:onCreate---");

		mContext = this;
		etRouteName = findViewById(R.id.route_name);
		etRouteDesc = findViewById(R.id.route_description);
		String[] routeTypes = getResources().getStringArray(R.array.route_types);
		Spinner spinnerRouteType = findViewById(R.id.route_type);
		spinnerRouteType.setAdapter(new RouteTypeAdapter(this));
		spinnerRouteType.setOnItemSelectedListener(new SpinnerSelectionListener(this, 7));
		float averageSpeed = getIntent().getFloatExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", 0.0f);
		Log.d("MyTracks","averageSpeed="+averageSpeed);
		// Starts at the first type until the spinner listener reports a selection.
		iRouteTypeClicked = 10;
		Uri stickerUri = TrackUtils.baseUri;
		// -1 means no stored type; stored values carry the +10 offset, so a stored 13 becomes
		// index 3.
		int whichRouteType = getSharedPreferences("com.obvarex.android.mytracks.prefs", 0).getInt("pref_route_type",-1);
		if (whichRouteType == -1)
			whichRouteType = TrackUtils.speedToRouteIndex(averageSpeed);
		else
			whichRouteType -= 10;
		// Any index outside the array, e.g. a stored 5 giving -5, falls back to the first entry.
		if (whichRouteType < 0 || whichRouteType >= routeTypes.length) whichRouteType = 0;
		spinnerRouteType.setSelection(whichRouteType);
		long routeBeginTime = getIntent().getLongExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", 0);
		// 0 is the default when the extra is missing, so the date hint is only set for a real
		// start time.
		if (routeBeginTime > 0) {
			String today = getString(R.string.today);
			String accurateDate = TrackUtils.formatDateTimeRelative(19, routeBeginTime, today, false);
			etRouteName.setHint(getString(R.string.default_route_name)+" "+accurateDate);
		}
		cbxAutoSaveNextTime = findViewById(R.id.auto_save_next_time);
		findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
		findViewById(R.id.save).setOnClickListener(this::onOkClick);
		findViewById(R.id.move_button).setOnClickListener(v -> onSaveClick(routeTypes, v));
	}

	@Override
	public void onResume() {
		super.onResume();
		etRouteName.requestFocus();
	}

}
