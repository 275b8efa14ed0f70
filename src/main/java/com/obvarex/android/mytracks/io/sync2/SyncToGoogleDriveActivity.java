/*
 * Exports recorded routes as KMZ files and creates them, one route at a time, in a Drive folder
 * named "mytracks", showing progress on screen. A sync click (automatic when no cancel button is
 * shown) asks for sign-in, then connectDrive builds the Drive client and requests the root folder.
 * loadRouteList reads the routes recorded after the last-synced begin time, and showRoute starts
 * each route by requesting new contents. The task listeners registered here are handed this
 * activity, and the static accessors expose its fields to other classes. Folder, change set,
 * contents and KmzWriter must be stored before the steps that read them.
 */
package com.obvarex.android.mytracks.io.sync2;

import a.b.j.e.a.q;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import c.d.b.a.f.c_2;
import c.d.b.a.f.d_2;
import c.d.b.a.f.f_2;
import c.d.b.a.f.j;
import c.d.b.a.f.k;
import c.d.b.a.i.g.va;
import c.d.b.a.o.g_2;
import com.tracker.android.app.AppUtils;
import com.tracker.android.app.TrackDatabase;
import com.tracker.android.app.io.export.KmzWriter;
import com.tracker.android.app.io.sync.CreateContentsFailureListener;
import com.tracker.android.app.io.sync.CreateContentsSuccessListener;
import com.tracker.android.app.io.sync.CreateFileFailureListener;
import com.tracker.android.app.io.sync.CreateFileSuccessListener;
import com.tracker.android.app.io.sync.CreateFolderFailureListener;
import com.tracker.android.app.io.sync.CreateFolderSuccessListener;
import com.tracker.android.app.io.sync.QueryFailureListener;
import com.tracker.android.app.io.sync.QuerySuccessListener;
import com.tracker.android.app.io.sync.RootFolderFailureListener;
import com.tracker.android.app.io.sync.RootFolderSuccessListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.internal.zzf;
import com.google.android.gms.drive.query.internal.zzr;
import com.google.android.gms.drive.query.internal.zzt;
import com.google.android.gms.drive.query.internal.zzx;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.MyRouteBean;
import com.obvarex.android.mytracks.bean.PhotoBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;

public class SyncToGoogleDriveActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Routes still to sync, loaded by loadRouteList; routeCount caches its size.
     */
    public List<MyRouteBean> routes;
    public int routeCount;
    /**
     * Index of the next route to show. It is read and then incremented, so after showing route 0
     * it holds 1.
     */
    public int routeIndex = 0;
    /**
     * Holds the last-synced begin time read from preferences, then the begin time of the route
     * being shown.
     */
    public long beginTime;
    public long routeLid;
    public String kmzFileName;
    public FirebaseAnalytics analytics;
    public f_2 driveClient;
    public d_2 rootFolder;
    public d_2 parentFolder;
    public k changeSet;
    public c.d.b.a.f.b_2 driveContents;
    public TextView statusText;
    public TextView fileNameText;
    public TextView summaryText;
    public TextView progressText;
    public TrackDatabase routeDatabase;
    public KmzWriter fic;
    /**
     * Read from the launching intent; when false, the screen hides its buttons and onResume starts
     * the sync on its own.
     */
    public boolean showCancelButton;
    private static final String TAG = "MyTracks";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sync);

        Log.d(TAG, "syncActivity:onCreate---");

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        statusText = (TextView) findViewById(R.id.statusText);
        summaryText = (TextView) findViewById(R.id.summaryText);
        fileNameText = (TextView) findViewById(R.id.fileNameText);
        progressText = (TextView) findViewById(R.id.progressText);
        progressText.setVisibility(View.GONE);

        findViewById(R.id.btn_sync).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.dismiss).setOnClickListener(this);
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        Intent intent = getIntent();
        // A missing extra counts as false, which gives the automatic-sync layout.
        showCancelButton = intent.getBooleanExtra("com.obvarex.android.mytracks.showCancelButton", false);
        if (showCancelButton) {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The database is reopened in onResume, so it is closed on every pause to pair each open
        // with a close.
        if (routeDatabase != null) {
            routeDatabase.close();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new TrackDatabase is created and opened on each resume, replacing the one closed in
        // onPause.
        routeDatabase = new TrackDatabase(this);
        routeDatabase.open();
        // driveClient stays null until connectDrive runs, so the automatic click happens on each
        // resume until a Drive connection has been made.
        if (!showCancelButton && driveClient == null) {
            findViewById(R.id.btn_sync).performClick();
        }
    }

    public static void loadRouteList(SyncToGoogleDriveActivity activity) {
        // Does nothing unless the database exists and is open, for example after onPause has
        // closed it.
        if (activity.routeDatabase != null) {
            if (activity.routeDatabase.isOpen()) {
                // A default of 0 means that with no sync recorded, every route after time 0 is
                // loaded.
                activity.beginTime = AppUtils.getLongPreference(activity, "PREFS_BEGINTIME_LAST_ROUTE_SYNCED", 0L);
                activity.routes = activity.routeDatabase.getRoutesAfter(activity.beginTime);
                activity.routeCount = activity.routes.size();
                // An empty result ends the sync at once with the "already synced" message, and no
                // Drive contents are requested.
                if (activity.routeCount < 1) {
                    activity.summaryText.setText(activity.getString(R.string.already_synced));
                    activity.findViewById(R.id.done).setVisibility(View.VISIBLE);
                    return;
                }
                // Shows the first route (index 0) and leaves routeIndex at 1 for the next step.
                activity.showRoute(activity.routeIndex++);
            }
        }
    }

    public final void showRoute(int routeIndex) {
        // A negative index is ignored and nothing is shown.
        if (routeIndex < 0) {
            return;
        }
        // Past the last route the sync is reported done; with routeCount 3, index 3 shows the
        // completion summary with the count 3.
        if (routeIndex >= routeCount) {
            summaryText.setText(getString(R.string.sync_complete, routeCount));
            fileNameText.setVisibility(View.GONE);
            findViewById(R.id.done).setVisibility(View.VISIBLE);
            return;
        }
        MyRouteBean myRouteBean = routes.get(routeIndex);
        // The Drive file name is the route name plus ".kmz", so a route named "Walk" becomes
        // "Walk.kmz".
        kmzFileName = myRouteBean.getRouteName() + ".kmz";
        beginTime = myRouteBean.getBeginTime();
        routeLid = myRouteBean.getLid();
        // Publishes the route being synced in a static field of MyApplication, where other code
        // can read it.
        MyApplication.currentRoute = myRouteBean;
        summaryText.setText(
                getString(R.string.file_to_sync, routeIndex + 1, routeCount, AppUtils.formatTime(beginTime, 19)));
        fileNameText.setText(kmzFileName);

        // Each route starts with a fresh task from the Drive client, whose outcome is handled by
        // the two listeners bound to this activity.
        g_2<c.d.b.a.f.b_2> createContentsTask = driveClient.c();
        createContentsTask.a(this, new CreateContentsSuccessListener(this));
        createContentsTask.a(this, new CreateContentsFailureListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 191 is the request code used by requestSignIn when it launches the sign-in screen.
        if (requestCode == 191) {
            // -1 is Activity.RESULT_OK; any other result stops the flow here, and the on-screen
            // state is left as the sync click set it.
            if (resultCode != -1) {
                Log.e(TAG, "Sign-in failed. resultCode:" + resultCode);
                return;
            }
            g_2<GoogleSignInAccount> getAccountTask = q.a(intent);
            if (getAccountTask.d()) {
                connectDrive(getAccountTask.b());
            } else {
                Log.e(TAG, "Sign-in failed-2.");
            }
        }
    }

    /*
     * Connects to Google Drive. It uses the signed in account.
     */
    public final void connectDrive(GoogleSignInAccount googleSignInAccount) {
        // Storing the client here also stops onResume from clicking sync again.
        driveClient = c.d.b.a.f.a_2.a(getApplicationContext(), googleSignInAccount);

        g_2<d_2> getRootFolderTask = driveClient.d();
        // The root folder result goes to the two listeners; setRootFolder stores it for
        // createSyncFolder.
        getRootFolderTask.a(this, new RootFolderSuccessListener(this)).a(this, new RootFolderFailureListener(this));

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Clicks on any view other than the four handled ones are ignored.
            default:
                return;
            case R.id.dismiss:
            case R.id.close:
            // Dismiss, close and cancel all simply end the activity.
            case R.id.btn_cancel: {
                finish();
                return;
            }
            case R.id.btn_sync: {
                // Switches the screen to its syncing state before sign-in, hiding the cancel
                // button and the done marker and showing the progress views.
                statusText.setText(R.string.syncing);
                statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
                findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_layout).setBackgroundResource(R.color.colorPrimary);
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                findViewById(R.id.done).setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                c.a.b.a.a_2.a(this, bundle, "aid", "time");
                analytics.logEvent("Sync", bundle);

                requestSignIn();
                return;
            }

        }

    }

    public void requestSignIn() {
        // Both scopes must be granted; an account holding only one of them goes through the
        // sign-in screen again.
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(c.d.b.a.f.a_2.e);
        requiredScopes.add(c.d.b.a.f.a_2.f);
        GoogleSignInAccount signInAccount = q.a(this);
        // A non-null account whose granted scopes cover both required ones connects directly, with
        // no sign-in screen.
        if (signInAccount != null && signInAccount.q().containsAll(requiredScopes)) {
            connectDrive(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.e)
                            .a(c.d.b.a.f.a_2.e)
                            .a(c.d.b.a.f.a_2.f)
                            .a();

            // The result of the sign-in Intent is handled in onActivityResult.
            startActivityForResult(q.a(this, signInOptions).c(), 191);
        }
    }

    public final void createSyncFolder() {
        final String FOLDER_NAME = "mytracks";
        // Builds folder metadata: title "mytracks" and the Drive folder MIME type.
        MetadataBundle changeset = MetadataBundle.l();
        q.b(FOLDER_NAME, "Title cannot be null.");
        changeset.b(va.G, FOLDER_NAME);
        q.a((Object) "application/vnd.google-apps.folder");
        changeset.b(va.x, "application/vnd.google-apps.folder");

        // This local changeSet shadows the field of the same name, so the field is not changed
        // here.
        k changeSet =
                new k(changeset);
        // rootFolder must already be stored, through setRootFolder, before this call.
        final g_2<d_2> createFolderTask =
                driveClient.a(rootFolder, changeSet);

        createFolderTask.a(this, new CreateFolderSuccessListener(this));
        createFolderTask.a(this, new CreateFolderFailureListener(this));
    }

    // Looks up the non-trashed "mytracks" folder inside the given folder, sorted by a date field.
    public final void queryKmzFiles(d_2 parentFolder) {
        List<zzf> sortFields = new ArrayList<>();
        c.d.b.a.f.b.e_2<Date> dateField = c.d.b.a.f.c.b_2.a;
        sortFields.add(new zzf(((c.d.b.a.f.b.f_2) dateField).a_5, false));
        SortOrder sortOrder = new SortOrder(sortFields, false);
        List<Filter> filters = new ArrayList<>();
        List<String> spaceNames = Collections.emptyList();
        Set spaces = Collections.emptySet();
        // The conditions are joined into one filter: the flag passed as false, title "mytracks"
        // and the Drive folder MIME type.
        Filter filter = c.d.b.a.e.d.a.b_2.a(c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.c_4, Boolean.valueOf(false)),
                new Filter[]{c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.a, (Object) "mytracks"),
                        c.d.b.a.e.d.a.b_2.a(c.d.b.a.f.c.a_2.b, (Object) "application/vnd.google-apps.folder")});
        q.b(filter, "Filter may not be null.");
        // The combined filter is kept unless it is a zzt, in which case the filter list stays
        // empty.
        if (!(filter instanceof zzt)) {
            filters.add(filter);
        }
        // The query uses the filter list, the date sort order, and empty space lists.
        Query query = new Query(new zzr(zzx.c_4, filters), null, sortOrder, spaceNames, false,
                new ArrayList<>(spaces), false);

        final g_2<j> queryTask =
                driveClient
                        .a(parentFolder, query);

        queryTask.a(this, new QuerySuccessListener(this));
        queryTask.a(this, new QueryFailureListener(this));
    }

    public final void createDriveFile(k changeSet, c.d.b.a.f.b_2 driveContents) {
        Log.d(TAG, "begin to createGoogleDriveFile---");
        // The file is created in the parentFolder field, so setParentFolder must have run before
        // this call.
        final g_2<c_2> createFileTask =
                driveClient
                        .a(parentFolder, changeSet, driveContents);

        createFileTask.a(this, new CreateFileSuccessListener(this));
        createFileTask.a(this, new CreateFileFailureListener(this));
    }

    // Accessors used by the Drive task listeners.
    public static long getBeginTime(SyncToGoogleDriveActivity activity) {
        return activity.beginTime;
    }

    public static c.d.b.a.f.b_2 setDriveContents(SyncToGoogleDriveActivity activity, c.d.b.a.f.b_2 driveContents) {
        activity.driveContents = driveContents;
        return driveContents;
    }

    public static d_2 setRootFolder(SyncToGoogleDriveActivity activity, d_2 rootFolder) {
        activity.rootFolder = rootFolder;
        return rootFolder;
    }

    public static k setChangeSet(SyncToGoogleDriveActivity activity, k changeSet) {
        activity.changeSet = changeSet;
        return changeSet;
    }

    public static KmzWriter setFic(SyncToGoogleDriveActivity activity, KmzWriter fic) {
        activity.fic = fic;
        return fic;
    }

    public static void callShowRoute(SyncToGoogleDriveActivity activity, int routeIndex) {
        activity.showRoute(routeIndex);
    }

    public static void callCreateDriveFile(SyncToGoogleDriveActivity activity, k changeSet,
                                           c.d.b.a.f.b_2 driveContents) {
        activity.createDriveFile(changeSet, driveContents);
    }

    public static long getRouteLid(SyncToGoogleDriveActivity activity) {
        return activity.routeLid;
    }

    public static void callQueryKmzFiles(SyncToGoogleDriveActivity activity, d_2 folder) {
        activity.queryKmzFiles(folder);
    }

    /**
     * Returns the current index and then advances it, so successive calls yield 1, 2, 3 after
     * loadRouteList has shown route 0.
     */
    public static int nextRouteIndex(SyncToGoogleDriveActivity activity) {
        return activity.routeIndex++;
    }

    public static d_2 setParentFolder(SyncToGoogleDriveActivity activity, d_2 parentFolder) {
        activity.parentFolder = parentFolder;
        return parentFolder;
    }

    public static void callCreateSyncFolder(SyncToGoogleDriveActivity activity) {
        activity.createSyncFolder();
    }

    public static TextView getProgressText(SyncToGoogleDriveActivity activity) {
        return activity.progressText;
    }

    public static c.d.b.a.f.b_2 getDriveContents(SyncToGoogleDriveActivity activity) {
        return activity.driveContents;
    }

    public static String getKmzFileName(SyncToGoogleDriveActivity activity) {
        return activity.kmzFileName;
    }

    public static k getChangeSet(SyncToGoogleDriveActivity activity) {
        return activity.changeSet;
    }

    public static KmzWriter getFic(SyncToGoogleDriveActivity activity) {
        return activity.fic;
    }

    /**
     * Writes the KMZ through the KmzWriter stored by setFic, then creates the Drive file from the
     * stored change set and contents.
     */
    public class KmzWriteTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            progressText.setVisibility(View.VISIBLE);
            Log.d(TAG, "---onPreExecute:");
        }

        @Override
        public String doInBackground(String... params) {

            try {
                publishProgress("writing kmz file.");
                // The KML document is written as the "doc.kml" entry before any photo entries.
                ZipEntry zipEntry = new ZipEntry("doc.kml");
                fic.zipOut.putNextEntry(zipEntry);
                // The PrintWriter wraps the zip stream, so writeKml output goes into the open
                // "doc.kml" entry.
                fic.writer = new PrintWriter(fic.zipOut);
                fic.writeKml();
                //write photos:
                Log.d(TAG, "begin to write photo files ");
                // Only photos from fic.photoSource within the writer's start-to-end range are
                // added.
                ArrayList<PhotoBean> photos = AppUtils.getPhotos(fic.photoSource, fic.rangeStart, fic.rangeEnd);
                int photoCount = photos.size();
                Log.d(TAG, "photo count=" + photoCount);
                for (int i = 0; i < photoCount; i++) {
                    String photoPath = photos.get(i).getPath();
                    // Progress is one-based: the second of 3 photos reads "2/3: " followed by its
                    // path.
                    publishProgress("" + (i + 1) + "/" + photoCount + ": " + photoPath);
                    fic.addPhoto(fic.zipOut, photoPath);
                }
                publishProgress("Done: \n" + fic.filePath);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "IO Exception when writing kmz file", e);
                return null;
            } finally {
                // The zip stream is closed whether writing succeeded or failed; a failure to close
                // is only logged.
                if (fic.zipOut != null) {
                    try {
                        fic.zipOut.close();
                    } catch (IOException e) {
                        Log.e(TAG, "unable to close kmz output stream.");
                    }
                }
            }
            // An empty string, unlike null, marks success.
            return "";
        }

        @Override
        public void onProgressUpdate(String... progress) {
            Log.d(TAG, "---onProgressUpdate:" + progress[0]);
            // Only the first value of each progress call is shown.
            progressText.setText(progress[0]);
        }
        @Override
        public void onPostExecute(String result) {
            Log.d(TAG, "---onPostExecute:");

            progressText.setText("");

            // After a failed write no Drive file is created and the route loop stops here.
            if (result == null) {
                return;
            }
            // Uses the stored change set and contents fields, which setChangeSet and
            // setDriveContents must have filled before this task ran.
            createDriveFile(changeSet, driveContents);
        }
    }

}
