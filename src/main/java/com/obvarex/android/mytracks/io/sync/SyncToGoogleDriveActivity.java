/*
 * Uploads routes recorded since the last synced begin time to a Drive folder, one route at a time.
 * A click on the positive button calls apiClient.e(), and the a(Bundle) callback then runs
 * resolveDriveId, which starts the sync with the saved folder id or creates a folder through
 * createCallback. startSync loads the routes from dbHelper, and showTrack shows each route, stores
 * its record in MyApplication.currentRoute, and sends a request whose result goes to
 * metadataCallback. syncIndex holds the position of the next route to be shown.
 */
package com.obvarex.android.mytracks.io.sync;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.common.api.t;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.w;
import com.google.android.gms.drive.x;
import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteDatabase;

import java.util.List;
import java.util.Map;

public class SyncToGoogleDriveActivity extends FragmentActivity implements
		View.OnClickListener, s, t {
	private com.google.firebase.a.a analytics;
	DriveId driveId = null;
	q apiClient;
	private TextView titleView;
	private TextView detailView;
	private TextView messageView;
	protected RouteDatabase dbHelper;
	/**
	 * Set by startSync from the size of routes; showTrack treats any index at or above it as the
	 * end.
	 */
	private int routeCount;
	String routeName;
	/**
	 * routeName, beginTime and routeId hold the current route as set by showTrack; beginTime first
	 * holds the stored preference value in startSync.
	 */
	long beginTime, routeId;
	/**
	 * Each element is a Map with keys routeName (String), beginTime (Long) and routeId (Integer).
	 */
	private List routes;
	/**
	 * Handles the result of each track sync
	 */
	final Handler handler = new SyncHandler(this);
	private final z createCallback = new SyncFolderCreatedCallback(this);

	final void showTrack(int nextIndex) {
		// A negative index is ignored; past the last route the done text shows the total route
		// count and the OK area appears.
		if (nextIndex < 0)
			return;
		if (nextIndex >= routeCount) {
			messageView.setText(this.getString(R.string.sync_done_hint,
					routeCount));
			detailView.setText("");
			findViewById(R.id.restore_ok).setVisibility(View.VISIBLE);

		} else {
			Map<String, Object> record = (Map<String, Object>) routes
					.get(nextIndex);
			routeName = (String) record.get("routeName");
			beginTime = (Long) record.get("beginTime");
			// The Integer is unboxed and widened to long; a value of any other type in the map
			// makes the cast throw ClassCastException.
			routeId = (Integer) record.get("routeId");
			MyApplication.currentRoute = record;
			// Example: nextIndex 0 with routeCount 3 shows position 1 of 3 and the route's begin
			// time.
			messageView.setText(this.getString(R.string.sync_ongoing_hint1,
					nextIndex + 1, routeCount,
					AppUtils.formatTime(beginTime, 19)));
			detailView.setText(routeName);
			// The result of this request goes to metadataCallback.
			com.google.android.gms.drive.a.h.a(apiClient).a(metadataCallback);

		}
	}

	/**
	 * metadata callback
	 */
	private final z metadataCallback = new SyncMetadataCallback(this);
	/**
	 * Starts at 0; startSync passes the current value to showTrack and then increments it.
	 */
	int syncIndex = 0;
	/**
	 * contents callback
	 */
	final z contentsCallback = new SyncContentsCallback(this);

	@Override
	protected void onPause() {
		// The client's g() is called and the database is closed on every pause; onResume reopens
		// the database.
		if (apiClient != null)
			apiClient.g();
		if (dbHelper != null)
			dbHelper.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Open the database that holds the routes
		dbHelper = new RouteDatabase(this);
		dbHelper.open();
		if (apiClient == null) {
			apiClient = new r(this)
					.a(com.google.android.gms.drive.a.f)
					.a(com.google.android.gms.drive.a.b)
					.a((s) this)
					.a((t) this)
					.b();
		}
		// Reconnect if a sync was running when the screen was left
		if (findViewById(R.id.center_progress).getVisibility() == View.VISIBLE
				&& findViewById(R.id.restore_ok).getVisibility() != View.VISIBLE)
			apiClient.e();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sync_to_drive);
		Log.d("MyTracks", "syncActivity:onCreate---");
		analytics = com.google.firebase.a.a.a(this);

		titleView = (TextView) this.findViewById(2131624319);
		messageView = (TextView) this.findViewById(R.id.list_view_hint);
		detailView = (TextView) this.findViewById(R.id.detail_hint);
		this.findViewById(2131624318).setOnClickListener(this);
		this.findViewById(R.id.listview_neg_btn).setOnClickListener(this);
		this.findViewById(R.id.restore_ok_btn).setOnClickListener(this);
		this.findViewById(R.id.restore_cancel).setOnClickListener(this);
		this.findViewById(R.id.center_progress).setVisibility(View.GONE);
		Intent intent = getIntent();
		// Defaults to false; without the extra, the negative button and one more view stay hidden.
		boolean showCancelBtn = intent.getBooleanExtra(
				"com.obvarex.android.mytracks.showCancelButton", false);
		if (showCancelBtn) {
			this.findViewById(R.id.listview_neg_btn).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.listview_neg_btn).setVisibility(View.GONE);
			this.findViewById(2131624321).setVisibility(View.GONE);
		}
	}

	/**
	 * Load the saved DriveId and start syncing, or create the folder if there
	 * is none
	 */
	private void resolveDriveId() {
		String str = AppUtils.getStringPref(this,
				"PREFS_MYTRACKS_DRIVEID", "");
		if ("".equals(str)) {
			// No saved DriveId yet, create one
			createDriveFile();
		} else
			try {
				driveId = DriveId.a(str);
				startSync();
			} catch (IllegalArgumentException e) {
				Log.d("MyTracks", "DriveId string is illegalArgument");
				createDriveFile();
			}
	}

	private void createDriveFile() {
		w changeSet = new x().b("mytracks")
				.a();

		com.google.android.gms.drive.a.h.b(apiClient).a(apiClient, changeSet)
				.a(createCallback);
	}

	final void startSync() {
		// Returns without syncing if dbHelper is null or reports that it is not open, for example
		// after onPause has closed it.
		if (dbHelper == null || !dbHelper.isOpen())
			return;
		beginTime = AppUtils.getLongPref(this,
				"PREFS_BEGINTIME_LAST_ROUTE_SYNCED", 0L);
		// Uses 0L as the begin time when none has been stored.
		routes = dbHelper.getRoutesSince(beginTime);
		routeCount = routes.size();

		// With no routes to send, the dialog shows the done hint and the OK area right away.
		if (routeCount < 1) {
			messageView.setText(this.getString(R.string.sync_done_hint0));
			findViewById(R.id.restore_ok).setVisibility(View.VISIBLE);

		} else {
			showTrack(syncIndex++);
			// A "Sync" event is logged only when at least one route is found.
			Bundle bundle = new Bundle();
			bundle.putString("event_name", "Sync");
			analytics.a("event", bundle);
		}
	}

	@Override
	public void a(ConnectionResult result) {
		Log.i("MyTracks", "GoogleApiClient connection failed: "
				+ result.toString());
		// If result.a() is false, an error dialog is shown; otherwise the resolution starts with
		// request code 1, which onActivityResult checks for.
		if (!result.a()) {
			// show the localized error dialog.
			com.google.android.gms.common.b.a().a(this, result.c(),
					0).show();
			return;
		}
		try {
			result.a(this, 1);
		} catch (IntentSender.SendIntentException e) {
			Log.e("MyTracks", "Exception while starting resolution activity", e);
		}
	}

	@Override
	public void a(Bundle connectionHint) {
		Log.d("MyTracks", "GoogleApiClient connected");
		resolveDriveId();
	}

	@Override
	public void a(int cause) {
		// The connection to Google Play services was lost for some reason.
		Log.i("MyTracks", "GoogleApiClient connection suspended");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only a RESULT_OK return for request code 1 calls apiClient.e() again.
			if (resultCode == RESULT_OK) {// a user resolve an
													// error.Attempt to
													// reconnect
				apiClient.e();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the dialog to its running state and calls apiClient.e(); the sync itself begins
		// in the a(Bundle) callback.
		case 2131624318:
			// Go ahead and sync
			titleView.setText(R.string.sync_title_running);
			titleView.setTextColor(getResources().getColor(
					R.color.text_green));
			findViewById(2131624320).setVisibility(View.GONE);
			findViewById(2131624321).setVisibility(View.VISIBLE);
			findViewById(2131624321).setBackgroundResource(
					R.color.text_green);
			findViewById(R.id.listview_neg_btn).setVisibility(View.GONE);
			findViewById(R.id.center_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.restore_ok).setVisibility(View.GONE);
			apiClient.e();
			break;
		case R.id.listview_neg_btn:
		case R.id.restore_cancel:
		// Cancel, negative and OK all just finish the activity without setting a result.
		case R.id.restore_ok_btn:
			finish();
			break;
		default:
		}
	}

}
