/*
 * Restores KML track files from a Drive folder into the local route database, one track at a time.
 * onResume opens dbHelper and builds apiClient once, and a click on the positive button updates
 * the dialog and calls apiClient.e(). When the a(Bundle) callback runs, it queries the folder
 * whose id is saved under PREFS_MYTRACKS_DRIVEID, or creates a folder from the name "mytracks"
 * when no id is saved or the saved one fails to parse. Query results go to queryCallback.
 * startRestore reads the count from trackBuffer, so trackBuffer must be set before it runs, and
 * then walks the tracks by index through restoreTrack.
 */
package com.obvarex.android.mytracks.io.sync;

import android.app.Activity;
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
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.u;
import com.google.android.gms.drive.w;
import com.google.android.gms.drive.x;
import com.obvarex.android.mytracks.AppUtils;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteDatabase;

import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RestoreFromGoogleDriveActivity extends FragmentActivity implements
		View.OnClickListener, s, t {
	private com.google.firebase.a.a analytics;
	DriveId driveId = null;
	u trackBuffer;
	/**
	 * nextIndex is the position restoreTrack should handle next, restoredCount is returned to the
	 * caller when the OK button is pressed, and batchSize is set to 1 by startRestore.
	 */
	int nextIndex, restoredCount, batchSize;
	/**
	 * Filled in by startRestore from trackBuffer; restoreTrack treats any index at or above it as
	 * the end of the restore.
	 */
	private int trackCount;
	TextView messageView;
	q apiClient;
	/**
	 * Set to this in onCreate; queryTracks reads the last restore time through it.
	 */
	Activity activity;
	protected RouteDatabase dbHelper;
	private TextView titleView;
	private TextView detailView;
	/**
	 * Handles the result of each track restore
	 */
	final Handler handler = new RestoreHandler(this);
	/**
	 * Attempt to download a track
	 */
	private void downloadTrack(final DriveId driveId) {
		// A new one-thread pool is made for each download; calling shutdown right after submitting
		// still lets the queued task run but stops the pool accepting more, so its thread ends
		// once the task is done.
		LinkedBlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>();
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 0L,
				TimeUnit.MILLISECONDS, poolWorkQueue);
		new TrackDownloadTask(this, driveId).executeOnExecutor(threadPool,
				new Void[0]);
		threadPool.shutdown();
	}
	/**
	 * Callback for creating the mytracks folder on Drive
	 */
	private final z createCallback = new RestoreFolderCallback(this);

	/**
	 * Query the folder for KML files, filtered by the last restore time
	 */
	private void queryTracks(final DriveId driveId) {

		com.google.android.gms.drive.l folder = driveId.b();
		// Defaults to 0L when no restore time has been stored yet, and that value is what goes
		// into the query's date filter.
		long theTime = AppUtils.getLongPref(activity, "PREFS_RESTORE_TIME", 0L);
		SortOrder sortOrder = new com.google.android.gms.drive.query.f()
				.a(com.google.android.gms.drive.query.g.c).a();
		Log.d("MyTracks", "Query from " + AppUtils.formatTime(theTime, 19));
		Query query = new com.google.android.gms.drive.query.c()
				.a(com.google.android.gms.drive.query.a.a(
						com.google.android.gms.drive.query.a.a(
								com.google.android.gms.drive.query.d.b,
								"application/vnd.google-earth.kml+xml"),
						com.google.android.gms.drive.query.a.a(
								com.google.android.gms.drive.query.d.g,
								new Date(theTime))))
				.a(sortOrder).a();

		// The query runs against the folder's contents, and its result is handed to queryCallback.
		folder.a(apiClient, query).a(queryCallback);
	}

	// Entry point for the callback classes to reach queryTracks
	static void callQueryTracks(RestoreFromGoogleDriveActivity activity,
			DriveId driveId) {
		activity.queryTracks(driveId);
	}

	/**
	 * get track id in trackBuffer indexed by nextIndex,then attempt to restore
	 * according to the trackId
	 */
	private void restoreTrack(int nextIndex) {
		// A negative index is ignored.
		if (nextIndex < 0)
			return;
		// Past the last track the dialog shows the final text, using a separate string when
		// nothing was restored (restoredCount 0), and reveals the OK area.
		if (nextIndex >= trackCount) {
			detailView
					.setText(restoredCount == 0 ? getString(2131165479)
							: getString(R.string.restore_done_hint,
									restoredCount));
			findViewById(R.id.restore_ok).setVisibility(View.VISIBLE);
		} else {
			// Reads the entry at this index from trackBuffer to get its DriveId and trashed flag.
			com.google.android.gms.drive.t dbr = trackBuffer
					.b(nextIndex);
			DriveId driveId = dbr.b();
			boolean trashed = dbr.e();
			if (!trashed
					&& !dbHelper.containsDriveResourceId(driveId.c())) {// Restore files which aren't trashed and
										// aren't in the database yet
				downloadTrack(driveId);
			} else
				handler.sendEmptyMessage(9);
		}
	}

	// Entry point for the handler class to reach restoreTrack
	static void callRestoreTrack(RestoreFromGoogleDriveActivity activity,
			int index) {
		activity.restoreTrack(index);
	}

	/**
	 * Callback for the KML query
	 */
	private final z queryCallback = new RestoreQueryCallback(this);

	/**
	 * restore specified kml files from Google Drive
	 */
	final void startRestore() {
		trackCount = trackBuffer.a();
		// Counters are reset on each start, so restoredCount only covers this run.
		batchSize = 1;
		restoredCount = 0;
		Log.d("MyTracks", "There are " + String.valueOf(trackCount)
				+ " tracks need restored---");

		// With zero matching tracks the restore ends at once with a message and the OK area.
		if (trackCount < 1) {
			messageView.setText(this.getString(2131165478));
			findViewById(R.id.restore_ok).setVisibility(View.VISIBLE);

		} else {
			nextIndex = 0;
			// Post-increment passes 0 and leaves nextIndex at 1; with trackCount 3, index 0 is
			// handled first and 1 is next in line.
			restoreTrack(nextIndex++);
		}
	}

	@Override
	public void a(ConnectionResult result) {
		Log.i("MyTracks", "GoogleApiClient connection failed: "
				+ result.toString());
		// If result.a() is false, an error dialog is shown and nothing more is tried; otherwise
		// result.a(this, 1) starts with request code 1, which onActivityResult checks for.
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

		// An empty string is how a missing saved id shows up, because it is the default passed
		// here.
		String str = AppUtils.getStringPref(this, "PREFS_MYTRACKS_DRIVEID", "");
		if ("".equals(str)) {
			// No saved DriveId yet, create one
			createDriveFile();
		} else
			try {
				driveId = DriveId.a(str);
				queryTracks(driveId);
			} catch (IllegalArgumentException e) {
				Log.d("MyTracks", "DriveId string is illegalArgument");
				createDriveFile();
			}
	}

	private void createDriveFile() {
		w changeSet = new x().b("mytracks")
				.a();

		// The result of the create request goes to createCallback.
		com.google.android.gms.drive.a.h.b(apiClient).a(apiClient, changeSet)
				.a(createCallback);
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
			// Request code 1 comes from the resolution started in a(ConnectionResult); only
			// RESULT_OK calls apiClient.e() again.
			if (resultCode == RESULT_OK) {// a user resolve an error.
											// Attempt to reconnect
				apiClient.e();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Turns the dialog into its running state: hides the negative button and OK area and shows
		// the progress view.
		case R.id.listview_pos_btn:
			// Start the restore
			titleView.setText(R.string.restore_title_running);
			titleView.setTextColor(getResources().getColor(
					R.color.text_green));
			findViewById(R.id.listview_title_img).setVisibility(View.GONE);
			findViewById(R.id.listview_title_bar).setBackgroundResource(
					R.color.text_green);
			findViewById(R.id.listview_neg_btn).setVisibility(View.GONE);
			findViewById(R.id.center_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.restore_ok).setVisibility(View.GONE);
			// The restore goes on once the client is connected
			apiClient.e();
			Bundle bundle = new Bundle();
			bundle.putString("event_name", "Restore");
			// A "Restore" event is logged each time the restore is started.
			analytics.a("event", bundle);
			break;
		case R.id.listview_neg_btn:
		case R.id.restore_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Returns restoredCount in the calling intent under the restoreCount extra, with
		// RESULT_OK.
		case R.id.restore_ok_btn:
			Intent data = getIntent();
			data.putExtra("com.obvarex.android.mytracks.restoreCount",
					restoredCount);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_restore_from_drive);
		Log.d("MyTracks", "RestoreActivity:onCreate---");
		activity = this;
		analytics = com.google.firebase.a.a.a(this);
		titleView = (TextView) this.findViewById(R.id.listview_title_text);
		messageView = (TextView) this.findViewById(R.id.list_view_hint);
		detailView = (TextView) this.findViewById(R.id.detail_hint);
		this.findViewById(R.id.listview_pos_btn).setOnClickListener(this);
		this.findViewById(R.id.listview_neg_btn).setOnClickListener(this);
		this.findViewById(R.id.restore_ok_btn).setOnClickListener(this);
		this.findViewById(R.id.restore_cancel).setOnClickListener(this);
		// The progress view stays hidden until the positive button is pressed.
		this.findViewById(R.id.center_progress).setVisibility(View.GONE);
	}
	@Override
	protected void onPause() {
		// apiClient.g() is called and the database is closed on every pause; onResume opens the
		// database again.
		if (apiClient != null)
			apiClient.g();
		if (dbHelper != null)
			dbHelper.close();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opening database to check whether a file has been restored
		dbHelper = new RouteDatabase(this);
		dbHelper.open();

		// The client is built only once per activity instance, so it is reused after each pause,
		// with this activity registered as both listeners.
		if (apiClient == null) {
			apiClient = new r(this)
					.a(com.google.android.gms.drive.a.f)
					.a(com.google.android.gms.drive.a.b)
					.a((s) this)
					.a((t) this)
					.b();
		}
	}

}
