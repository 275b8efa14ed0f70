/*
 * Restores tracks from the user's Google Drive into the local TrackDatabase, driven from a single
 * screen. Pressing the start button either reuses an existing account that already holds both
 * required scopes or launches sign-in with request code 191, and both paths end in connectDrive.
 * Every Drive request is asynchronous and reports to separate success and failure listener
 * classes, which reach back into the activity through its public static methods. The query
 * methods, startRestore and restoreTrack all rely on driveResources having been set by
 * connectDrive first. restoreTrack walks the fetched result buffer using nextIndex, restoredCount
 * and lastTrackTime as shared state, and the OK button hands restoredCount back to the caller.
 */
package com.obvarex.android.mytracks.io.sync2;

import a.b.j.e.a.q;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import c.d.b.a.f.d_2;
import c.d.b.a.f.f_2;
import c.d.b.a.f.i;
import c.d.b.a.f.j;
import c.d.b.a.i.g.va;
import c.d.b.a.o.g_2;
import app.tracks.core.base.AppUtils;
import app.tracks.core.base.TrackDatabase;
import app.tracks.core.base.io.drive.FolderQueryFailureListener;
import app.tracks.core.base.io.drive.FolderQuerySuccessListener;
import app.tracks.core.base.io.drive.RootFolderFailureListener;
import app.tracks.core.base.io.drive.RootFolderSuccessListener;
import app.tracks.core.base.io.drive.TrackFileCallback;
import app.tracks.core.base.io.drive.TrackQueryFailureListener;
import app.tracks.core.base.io.drive.TrackQuerySuccessListener;
import app.tracks.core.base.io.importer.TrackImporter;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.internal.zzf;
import com.google.android.gms.drive.query.internal.zzr;
import com.google.android.gms.drive.query.internal.zzt;
import com.google.android.gms.drive.query.internal.zzx;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RestoreFromGoogleDriveActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Always this activity, kept so the static entry points have a context and a lifecycle owner
     * for listener registration.
     */
    public Activity hostActivity;
    public f_2 driveResources;
    public d_2 driveRoot;
    public d_2 driveFolder;
    public TextView statusText;
    public TextView resultText;
    public TextView progressView;
    public TrackDatabase trackStore;
    /**
     * Holds the result of the track query; its b() value becomes restoreTotal, and a(index) yields
     * the per-track metadata read by restoreTrack.
     */
    public j trackBuffer;
    /**
     * Modification time in milliseconds of the track most recently handed to the importer, read
     * back through getLastTrackTime.
     */
    public long lastTrackTime;
    /**
     * Number of entries in trackBuffer; an index equal to or above this ends the restore.
     */
    public int restoreTotal;
    /**
     * Reset to 1 by startRestore and advanced only through incrementCurrentStep.
     */
    public int currentStep;
    /**
     * Always one past the index currently being processed, because each call passes nextIndex++.
     */
    public int nextIndex;
    /**
     * Counts successful imports; it stays at 0 unless incrementRestoredCount is called, and it is
     * what the OK button returns.
     */
    public int restoredCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView
        // or the call throws.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_restore);
        Log.d("MyTracks", "RestoreActivity:onCreate---");
        this.hostActivity = this;
        // The returned instance is not kept; the call only makes sure analytics is initialised for
        // this context.
        FirebaseAnalytics.getInstance(this);
        this.statusText = (TextView) this.findViewById(R.id.status);
        this.resultText = (TextView) this.findViewById(R.id.result_text);
        this.progressView = (TextView) this.findViewById(R.id.progress);
        // Visibility 8 is View.GONE and 0 is View.VISIBLE; progress and the second panel stay
        // hidden until a restore starts.
        this.progressView.setVisibility(8);
        this.findViewById(R.id.start_restore_button).setOnClickListener(this);
        this.findViewById(R.id.finish_restore_button).setOnClickListener(this);
        this.findViewById(R.id.restore_ok_button).setOnClickListener(this);
        this.findViewById(R.id.restore_cancel_button).setOnClickListener(this);
        this.findViewById(R.id.restore_panel_2).setVisibility(8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh database object is opened on every resume and closed in onPause, so the store is
        // only open while the activity is in the foreground.
        this.trackStore = new TrackDatabase(this);
        this.trackStore.open();
    }

    @Override
    public void onPause() {
        if (this.trackStore != null) {
            this.trackStore.close();
        }

        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.finish_restore_button:
            case R.id.restore_cancel_button:
                // Result 0 is RESULT_CANCELED, so both finish and cancel report that nothing was
                // restored.
                this.setResult(0);
                this.finish();
                break;
            case R.id.restore_ok_button:
                Intent intent = this.getIntent();
                // The count goes back in the launching intent under this key, with result -1
                // (RESULT_OK).
                intent.putExtra("com.example.android.mytracks.restoreCount", this.restoredCount);
                this.setResult(-1, intent);
                this.finish();
                break;
            case R.id.start_restore_button:
                // The UI switches to the progress panel before any Drive work begins; the buttons
                // come back only when restoreTrack or startRestore reaches an end state.
                this.statusText.setText(R.string.text_restore_2);
                this.statusText.setTextColor(this.getResources().getColor(R.color.theme_color));
                this.findViewById(R.id.pulsator).setVisibility(8);
                this.findViewById(R.id.sync_icon).setBackgroundResource(R.color.theme_color);
                this.findViewById(R.id.finish_restore_button).setVisibility(8);
                this.findViewById(R.id.restore_panel_2).setVisibility(0);
                this.findViewById(R.id.restore_buttons).setVisibility(8);
                // Both scopes must already be granted for the shortcut; an account with only one
                // of them still goes through sign-in.
                HashSet scopes = new HashSet(2);
                scopes.add(c.d.b.a.f.a_2.e);
                scopes.add(c.d.b.a.f.a_2.f);
                GoogleSignInAccount account = q.a(hostActivity);
                if (account != null && account.q().containsAll(scopes)) {
                    this.connectDrive(account);
                } else {
                    GoogleSignInOptions.a_2 optionsBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.e);
                    optionsBuilder.a(c.d.b.a.f.a_2.e);
                    optionsBuilder.a(c.d.b.a.f.a_2.f);
                    GoogleSignInOptions signInOption = optionsBuilder.a();
                    c.d.b.a.c.a.d.b_2 signInClient = q.a(hostActivity, signInOption);
                    // Request code 191 is the value onActivityResult checks for to resume with
                    // connectDrive.
                    hostActivity.startActivityForResult(signInClient.c(), 191);
                }
            default:
        }
    }

    public final void connectDrive(GoogleSignInAccount account) {
        // Built from the application context so the client does not hold the activity itself;
        // every later Drive call goes through this field.
        this.driveResources = c.d.b.a.f.a_2.a(this.hostActivity.getApplicationContext(), account);
        g_2<d_2> rootTask = this.driveResources.d();
        // Registering against hostActivity ties both listeners to this activity's lifecycle.
        rootTask.a(this.hostActivity, new RootFolderSuccessListener(this));
        rootTask.a(this.hostActivity, new RootFolderFailureListener(this));
    }

    // Looks up the non-trashed "mytracks" folder below the given folder.
    public final void queryMyTracksFolder(d_2 driveRoot) {
        ArrayList sortKeys = new ArrayList();
        // Uses the same sort key as queryTracksSince but with the flag false instead of true.
        sortKeys.add(new zzf(((c.d.b.a.f.b.f_2) c.d.b.a.f.c.b_2.a).a_5, false));
        SortOrder sortOrder = new SortOrder(sortKeys, false);
        List filters = new ArrayList();
        Set fields = Collections.emptySet();
        // The filter joins three conditions: the c_4 field set to false, the name "mytracks" and
        // the Drive folder mime type.
        Filter query = c.d.b.a.e.d.a.b_2.a(c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.c_4, false),
                new Filter[]{c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.a, (Object) "mytracks"),
                c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.b, (Object) "application/vnd.google-apps.folder")});
        q.b(query, "Filter may not be null.");
        // The combined filter is added only when it is not a zzt, so in that case the query runs
        // with an empty filter list.
        if (!(query instanceof zzt)) {
            filters.add(query);
        }
        Query folderQuery = new Query(new zzr(zzx.c_4, (Iterable) filters), null, sortOrder, Collections.emptyList(), false,
                new ArrayList(fields), false);
        g_2<j> findTask = this.driveResources.a(driveRoot, folderQuery);
        findTask.a(this.hostActivity, new FolderQuerySuccessListener(this));
        findTask.a(this.hostActivity, new FolderQueryFailureListener(this));
    }

    // Looks up KML/KMZ files in the folder that are newer than the last restore time.
    public static void queryTracksSince(RestoreFromGoogleDriveActivity activity, d_2 myTracksFolder) {
        // With no saved preference the cutoff is 0, so Date(0) makes the date condition match
        // files from the epoch onward, in effect every KML/KMZ file in the folder.
        long lastRestoredAt = AppUtils.getLongPref(activity.hostActivity, "PREFS_RESTORE_TIME", 0L);
        ArrayList sortKeys = new ArrayList();
        sortKeys.add(new zzf(((c.d.b.a.f.b.f_2) c.d.b.a.f.c.b_2.a).a_5, true));
        SortOrder sortOrder = new SortOrder(sortKeys, false);
        Log.d("MyTracks", "Query from " + AppUtils.formatTime(lastRestoredAt, 19));
        List filters = new ArrayList();
        List fields1 = Collections.emptyList();
        Set fields2 = Collections.emptySet();
        // queryA accepts either the KML or the KMZ mime type and is then joined with the date
        // condition on field e.
        Filter queryA = c.d.b.a.e.d.a.b_2.b(
                c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.b, (Object) "application/vnd.google-earth.kml+xml"),
                new Filter[]{c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.b, (Object) "application/vnd.google-earth.kmz")});
        Filter queryB = c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.e, new Date(lastRestoredAt));
        Filter query = c.d.b.a.e.d.a.b_2.a(queryA, new Filter[]{queryB});
        q.b(query, "Filter may not be null.");
        if (!(query instanceof zzt)) {
            filters.add(query);
        }

        Query trackQuery = new Query(new zzr(zzx.c_4, (Iterable) filters), null, sortOrder, fields1, false,
                new ArrayList(fields2), false);
        // The search runs inside the folder passed in, not the Drive root.
        g_2<j> findTask = activity.driveResources.a(myTracksFolder, trackQuery);
        findTask.a(activity.hostActivity, new TrackQuerySuccessListener(activity));
        findTask.a(activity.hostActivity, new TrackQueryFailureListener(activity));
    }

    public static void startRestore(RestoreFromGoogleDriveActivity activity) {
        // Every run resets the counters, so restoredCount starts at 0 even if an earlier run in
        // the same activity imported tracks.
        activity.restoreTotal = activity.trackBuffer.b();
        activity.currentStep = 1;
        activity.restoredCount = 0;
        Log.d("MyTracks", "There are " + String.valueOf(activity.restoreTotal) + " tracks need restored---");
        if (activity.restoreTotal < 1) {
            activity.resultText.setText(activity.getString(R.string.restore_no_tracks));
            activity.findViewById(R.id.restore_buttons).setVisibility(0);
        } else {
            activity.progressView.setVisibility(0);
            activity.nextIndex = 0;
            // Starts with index 0 and leaves nextIndex at 1; for a buffer of 3, restoreTrack(0)
            // runs while nextIndex already points at 1.
            activity.restoreTrack(activity.nextIndex++);
        }

    }

    public final void restoreTrack(int index) {
        if (index >= 0) {
            // Reaching restoreTotal is the only normal exit: it shows either the restored count or
            // the no-task text and brings back the OK and cancel buttons.
            if (index >= this.restoreTotal) {
                this.resultText.setText(this.restoredCount == 0 ? this.getString(R.string.have_no_task2restore) :
                        this.getString(R.string.restore_result, new Object[]{Integer.valueOf(this.restoredCount)}));
                this.findViewById(R.id.restore_buttons).setVisibility(0);
            } else {
                i metaData = this.trackBuffer.a(index);
                DriveId driveId = metaData.b();
                // Skip trashed files and files that were already imported.
                if (!metaData.e() && !this.trackStore.containsDriveId(driveId.n())) {
                    // Recorded before the file is opened, so it reflects the track currently being
                    // imported.
                    this.lastTrackTime = metaData.c().getTime();
                    // The string read with va.f is passed to the importer as its name argument.
                    String name = metaData.a(va.f);
                    this.progressView.setVisibility(0);
                    // A new importer is made for each file and passed with the DriveId to
                    // TrackFileCallback, which receives the opened contents.
                    TrackImporter importer = new TrackImporter(this.hostActivity, this.trackStore, "", name, true);
                    this.driveResources.a(driveId.l(), 268435456, new TrackFileCallback(this, importer, driveId));
                } else {
                    // Skipped entries recurse at once with nextIndex rather than index + 1; for
                    // example, skipping index 0 calls restoreTrack(1) and leaves nextIndex at 2.
                    this.restoreTrack(this.nextIndex++);
                }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request started from onClick is handled here; other request codes fall
        // through untouched.
        if (requestCode == 191) {
            if (resultCode == -1) {
                g_2<GoogleSignInAccount> authTask = q.a(data);
                // When d() is false, or the result code is not -1, only an error is logged and
                // connectDrive is never reached.
                if (authTask.d()) {
                    this.connectDrive(authTask.b());
                } else {
                    Log.e("MyTracks", "Sign-in failed-2.");
                }
            } else {
                Log.e("MyTracks", "Sign-in failed. resultCode:" + resultCode);
            }
        }

    }

    // Accessors used by the Drive callback classes.

    public static d_2 getDriveRoot(RestoreFromGoogleDriveActivity activity) {
        return activity.driveRoot;
    }

    public static d_2 setDriveRoot(RestoreFromGoogleDriveActivity activity, d_2 driveRoot) {
        activity.driveRoot = driveRoot;
        return driveRoot;
    }

    public static j setTrackBuffer(RestoreFromGoogleDriveActivity activity, j trackBuffer) {
        activity.trackBuffer = trackBuffer;
        return trackBuffer;
    }

    public static void restoreTrackAt(RestoreFromGoogleDriveActivity activity, int index) {
        activity.restoreTrack(index);
    }

    public static Activity getHostActivity(RestoreFromGoogleDriveActivity activity) {
        return activity.hostActivity;
    }

    public static void requestMyTracksFolder(RestoreFromGoogleDriveActivity activity, d_2 driveRoot) {
        activity.queryMyTracksFolder(driveRoot);
    }

    /**
     * Post-increment returns the old value: a count of 0 returns 0 and leaves the field at 1.
     */
    public static int incrementRestoredCount(RestoreFromGoogleDriveActivity activity) {
        return activity.restoredCount++;
    }

    public static d_2 setDriveFolder(RestoreFromGoogleDriveActivity activity, d_2 driveFolder) {
        activity.driveFolder = driveFolder;
        return driveFolder;
    }

    /**
     * Also returns the value before the increment, the same pattern restoreTrack uses.
     */
    public static int incrementNextIndex(RestoreFromGoogleDriveActivity activity) {
        return activity.nextIndex++;
    }

    public static TextView getResultText(RestoreFromGoogleDriveActivity activity) {
        return activity.resultText;
    }

    public static d_2 getDriveFolder(RestoreFromGoogleDriveActivity activity) {
        return activity.driveFolder;
    }

    public static TextView getProgressView(RestoreFromGoogleDriveActivity activity) {
        return activity.progressView;
    }

    public static int getCurrentStep(RestoreFromGoogleDriveActivity activity) {
        return activity.currentStep;
    }

    /**
     * Returns the step before advancing, so the first call after startRestore yields 1 and leaves
     * 2.
     */
    public static int incrementCurrentStep(RestoreFromGoogleDriveActivity activity) {
        return activity.currentStep++;
    }

    public static long getLastTrackTime(RestoreFromGoogleDriveActivity activity) {
        return activity.lastTrackTime;
    }
}
