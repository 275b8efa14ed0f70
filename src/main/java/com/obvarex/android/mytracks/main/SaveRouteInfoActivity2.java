/*
 * Collects a route's name, description and type and hands them back as an activity result, with
 * two mode buttons, edit and show_type. Each mode button highlights itself and reveals
 * check_option, and edit also hides info_panel. Submit uses info_panel's visibility to decide the
 * outcome: it returns -2 when the panel is hidden and code 1 with the route details when it is
 * shown. Route types are exchanged as spinner position plus 10, both for the preselected type and
 * for the extras. cancel_sync and full_options both return RESULT_OK with no data.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteTypeAdapter;
import com.obvarex.android.mytracks.TrackUtils;


public class SaveRouteInfoActivity2 extends AppCompatActivity {

	private EditText etRouteName;
	private EditText etRouteDesc;
	private CheckBox cbxAutoSaveNextTime;
	/**
	 * Route type code, spinner position plus 10; it starts at 10, the first entry.
	 */
	private int iRouteTypeClicked;
	private Context mContext;

	// Used by the route type spinner listener.
	public static void setRouteTypeClicked(SaveRouteInfoActivity2 activity, int routeType) {
		activity.iRouteTypeClicked = routeType;
	}

	void onEditClick(View v) {
		TextView tv = findViewById(R.id.edit_text);
		tv.setTextColor(mContext.getColor(R.color.white));
		findViewById(R.id.edit_line).setBackgroundResource(R.color.white);
		findViewById(R.id.full_options).setVisibility(View.GONE);
		findViewById(R.id.show_type).setVisibility(View.GONE);
		findViewById(R.id.check_option).setVisibility(View.VISIBLE);
		// Hiding info_panel makes a later submit return -2 instead of the route details.
		findViewById(R.id.info_panel).setVisibility(View.GONE);
		findViewById(R.id.auto_save_next_time).setVisibility(View.GONE);
	}

	void onOkClick(View v) {
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	void onShowTypeClick(View v) {
		TextView tv = findViewById(R.id.show_mode_text);
		tv.setTextColor(mContext.getColor(R.color.white));
		findViewById(R.id.show_type_line).setBackgroundResource(R.color.white);
		findViewById(R.id.edit).setVisibility(View.GONE);
		findViewById(R.id.full_options).setVisibility(View.GONE);
		findViewById(R.id.check_option).setVisibility(View.VISIBLE);
		// info_panel stays visible in this mode, so submit still returns the route details.
		findViewById(R.id.hint_text).setVisibility(View.GONE);
	}

	void onConfirmClick(View v) {
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	private void onSaveClick(String[] routeTypes, View v) {
		// If info_panel is INVISIBLE, neither branch runs and the dialog stays open.
		if (findViewById(R.id.info_panel).getVisibility() == View.GONE) {
			setResult(-2, null);
			finish();
		}
		else if (findViewById(R.id.info_panel).getVisibility() == View.VISIBLE) {
			TrackUtils.setSettingBoolean(mContext, "pref_auto_save_route_when_stopped", cbxAutoSaveNextTime.isChecked());
			Intent intent = new Intent();
			String logLine = "route type:";
			logLine += iRouteTypeClicked;
			Log.d("MyTracks",logLine);
			intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeName", TrackUtils.sanitizeForExport(etRouteName.getText().toString().trim()));
			intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeDesc", TrackUtils.sanitizeForExport(etRouteDesc.getText().toString().trim()));
			intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", iRouteTypeClicked);
			// The index is the code minus 10, e.g. code 11 sends routeTypes[1].
			intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeType2", routeTypes[iRouteTypeClicked-10]);
			intent.putExtra("com.obvarex.android.mytracks.intentExtraName_shareChecked", false);
			setResult(1, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_route_name2);

		Log.d("MyTracks","SaveRouteName:onCreate---");

		mContext = this;

		// full_options starts hidden, and both mode buttons keep it hidden.
		findViewById(R.id.full_options).setVisibility(View.GONE);

		etRouteName = findViewById(R.id.route_name);
		etRouteDesc = findViewById(R.id.route_description);
		String[] routeTypes = getResources().getStringArray(R.array.route_types);
		Spinner spinnerRouteType = findViewById(R.id.route_type);
		spinnerRouteType.setAdapter(new RouteTypeAdapter(this));
		spinnerRouteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the code with the +10 offset, e.g. position 0 becomes 10.
				setRouteTypeClicked(SaveRouteInfoActivity2.this, position + 10);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		float averageSpeed = getIntent().getFloatExtra("com.obvarex.android.mytracks.intentExtraName_routeSpeed", 0.0f);
		Log.d("MyTracks","averageSpeed="+averageSpeed);
		iRouteTypeClicked = 10;

		int whichRouteType = getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_type",-1);

		// -1 means no stored type, so the type is derived from the average speed, which defaults
		// to 0 when the extra is missing.
		if (whichRouteType == -1)
			whichRouteType = TrackUtils.speedToRouteIndex(averageSpeed);
		else
			whichRouteType -= 10;

		// Clamps any out-of-range index to the first entry.
		if (whichRouteType < 0 || whichRouteType >= routeTypes.length) whichRouteType = 0;

		spinnerRouteType.setSelection(whichRouteType);

		long routeBeginTime = getIntent().getLongExtra("com.obvarex.android.mytracks.intentExtraName_routeBegin", 0);
		// A missing begin time defaults to 0 and leaves the name hint unset.
		if (routeBeginTime > 0) {
			String accurateDate = TrackUtils.formatTimestamp(16, routeBeginTime);
			etRouteName.setHint(getString(R.string.default_route_name)+" "+accurateDate);
		}
		cbxAutoSaveNextTime = findViewById(R.id.auto_save_next_time);
		// check_option stays hidden until edit or show_type is tapped.
		findViewById(R.id.check_option).setVisibility(View.GONE);
		findViewById(R.id.edit).setOnClickListener(this::onEditClick);
		findViewById(R.id.full_options).setOnClickListener(this::onOkClick);
		findViewById(R.id.show_type).setOnClickListener(this::onShowTypeClick);
		findViewById(R.id.cancel_sync).setOnClickListener(this::onConfirmClick);
		findViewById(R.id.submit_sync).setOnClickListener(v -> onSaveClick(routeTypes, v));
	}

	@Override
	public void onResume() {
		super.onResume();
		etRouteName.requestFocus();
	}

}
