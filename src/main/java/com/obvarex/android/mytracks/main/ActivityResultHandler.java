/*
 * Handles an activity result for MyRouteListFragment according to the mode fixed at construction,
 * reading and writing the fragment's fields as it goes. An export choice from a chooser screen is
 * stored in owner.pendingFolderKey (export type) and owner.pendingPositionKey (destination) before
 * a document picker is launched. A later callback (mode 1 or 3) then reads the export type back,
 * so those fields must be set before the picker starts. In mode 2, deleting or exporting instead
 * opens the subscription screen when the current time is past a fixed day and the user is not
 * subscribed. Exports go to ExportHelper or DriveExporter, together with the fragment's executor,
 * database and list loader.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteShareActivity;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import java.util.Collections;

import drive.DriveExporter;
import export.ExportHelper;
import files.FileUtils;

/**
 * Activity result callback of MyRouteListFragment; the mode given at construction
 * selects which result is handled:
 *  0 - refresh the route list when the result code is 11
 *  1 - CREATE_DOCUMENT picker, export the selected route to the chosen file
 *  2 - delete or export the checked routes
 *  3 - folder chosen for exporting the checked routes
 *  other - delete, share or export the selected route
 */
public final class ActivityResultHandler implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
    /**
     * Fragment that supplies the context, database, route list, launchers and helper methods used
     * in every mode, and whose pending export fields are overwritten here.
     */
    public final MyRouteListFragment owner;
    /**
     * Mode selector chosen by whoever builds the handler, not the launched screen's result code;
     * onActivityResult switches on this value, while the returned code comes from
     * ActivityResult.getResultCode().
     */
    public final int resultCode;

    public ActivityResultHandler(MyRouteListFragment owner, int resultCode) {
        this.owner = owner;

        this.resultCode = resultCode;
    }

    /**
     * Called once per returned result. The mode picks a branch, and inside it the returned result
     * code picks the action; a result that matches no condition is ignored.
     */
    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult result) {
        switch (resultCode) {
            case 0:
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) result;
                // result code 11: the route list should be refreshed
                if (activityResult.getResultCode() == 11) {
                    Log.d("MyTracks", "route list should be refreshed.");
                    // Groups are reloaded only for a non-negative saved mode; with a negative
                    // value the list is just shown again from its current data.
                    if (owner.savedFolderMode >= 0) {
                        owner.loadGroupedRoutes(owner.savedFolderMode);
                    }
                    owner.showRouteList();
                }
                break;
            case 2:
                androidx.activity.result.ActivityResult idle = (androidx.activity.result.ActivityResult) result;
                // Data may be null; only the export branch for code 8 needs it, and it checks it
                // there.
                Intent data = idle.getData();
                // Result code 3 deletes the checked routes, unless the subscription gate below
                // applies.
                if (idle.getResultCode() == 3) {
                    // Past the start of a fixed day a user who is not subscribed is sent to the
                    // subscription screen and nothing is deleted; otherwise the deletion goes
                    // ahead.
                    if (System.currentTimeMillis() > TrackUtils.getDayStartMillis(2025, 10, 1) && !TrackUtils.isSubscribed(owner.getContext())) {
                        Intent subscribe = MainActivity5.newIntentSubscribe(owner.requireContext());
                        owner.startActivity(subscribe);
                    } else {
                        owner.deleteSelectedRoutes();
                    }
                }
                else if (idle.getResultCode() == 8) {
                    // Same gate as for deletion: a user who is not subscribed, past the fixed day,
                    // gets the subscription screen and the export choice is dropped.
                    if (System.currentTimeMillis() > TrackUtils.getDayStartMillis(2025, 10, 1)
                            && !TrackUtils.isSubscribed(owner.getContext())) {
                        Intent subscribe = MainActivity5.newIntentSubscribe(owner.requireContext());
                        owner.startActivity(subscribe);
                    } else if (data != null) {
                        // Kept on the fragment rather than in locals because the picker's result
                        // arrives in a later callback; mode 3 reads pendingFolderKey there for
                        // file names and the export type.
                        owner.pendingFolderKey = data.getStringExtra("com.obvarex.android.mytracks.exportType");
                        owner.pendingPositionKey = data.getStringExtra("com.obvarex.android.mytracks.exportTo");
                        // A null destination leaves nothing to do, and any value other than PHONE
                        // or GOOGLEDRIVE is ignored as well.
                        if (owner.pendingPositionKey != null) {
                            if (owner.pendingPositionKey.equals("PHONE")) {
                                // Asks for a folder rather than a single file because several
                                // routes may be written; the persistable flag allows the grant to
                                // be kept later through takePersistableUriPermission.
                                Intent saf = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
                                saf.addFlags(flags);
                                // The initial-location extra is honoured from API 26; on older
                                // versions the picker opens at its default place.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    saf.putExtra("android.provider.extra.INITIAL_URI",
                                            Uri.parse("content://com.android.externalstorage.documents/tree/primary:Download"));
                                }
                                owner.deleteLauncher.launch(saf);
                            } else if (owner.pendingPositionKey.equals("GOOGLEDRIVE")) {
                                Log.i("MyTracks", "init driveWriter4---");
                                // Drive export needs the hosting MainActivity5 for its
                                // authorization launcher; if the fragment is detached,
                                // getActivity() returns null and nothing is exported.
                                MainActivity5 activity = (MainActivity5) owner.getActivity();
                                if (activity != null) {
                                    // The extension comes from the stored export type, and the
                                    // whole routeList is handed over; no filtering by selection
                                    // happens in this method.
                                    String ext = MyRouteListFragment.getFileExtension(owner.pendingFolderKey);
                                    // Stored in the activity's field, so the exporter stays
                                    // reachable after this callback returns, together with the
                                    // authorization launcher it is given.
                                    activity.googleDriveWriter = new DriveExporter(
                                            activity,
                                            owner.executorService,
                                            owner.routeDatabase,
                                            owner.routeList,
                                            1,
                                            ext,
                                            owner.listLoader,
                                            activity.authorizationLauncher
                                    );
                                    activity.googleDriveWriter.exportToDrive();
                                }
                            }
                        }
                    }
                }
                break;

            case 1:
                androidx.activity.result.ActivityResult idle2 = (androidx.activity.result.ActivityResult) result;
                Intent data2 = idle2.getData();
                int resultCode2 = idle2.getResultCode();
                // Only a confirmed pick that returns a URI is exported; cancelling the
                // CREATE_DOCUMENT picker does nothing.
                if (data2 != null && resultCode2 == Activity.RESULT_OK) {
                    Uri uri = data2.getData();
                    if (uri != null) {
                        Context context = owner.getContext();
                        if (context != null) {
                            // The name is read back from the created document because the user may
                            // have changed the suggested title in the picker.
                            String fileName = FileUtils.getFileName(owner.getContext(), uri);
                            Log.d("MyTracks", "uri:" + uri);
                            // Exports the single selectedRoute in the export type that the default
                            // mode stored in pendingFolderKey before it launched this picker.
                            ExportHelper.exportRoute(context, owner.executorService,
                                    owner.routeDatabase, owner.selectedRoute,
                                    owner.pendingFolderKey, 1,
                                    uri, fileName, owner.listLoader);
                        }
                    }
                }
                break;
            case 3:
                androidx.activity.result.ActivityResult idle3 = (androidx.activity.result.ActivityResult) result;
                Intent data3 = idle3.getData();
                int resultCode3 = idle3.getResultCode();
                // Folder picked for a multi-route export; a cancelled picker or a missing URI does
                // nothing.
                if (data3 != null && resultCode3 == Activity.RESULT_OK) {
                    Uri treeUri = data3.getData();
                    if (treeUri != null) {
                        // Persist permission
                        if (owner.getContext() != null) {
                            // Keeps read and write access to the folder after this callback; these
                            // flags must be among those the picker granted.
                            owner.getContext().getContentResolver()
                                .takePersistableUriPermission(treeUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Context context = owner.getContext();
                            if (context != null) {
                                // Turns the tree URI into the URI of its root document, which the
                                // metadata queries and createDocument below need.
                                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(
                                        treeUri,
                                        DocumentsContract.getTreeDocumentId(treeUri));
                                // Stops silently when write access to the chosen folder was not
                                // granted.
                                if (context.checkCallingOrSelfUriPermission(documentUri,
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                String mimeType = null;
                                ContentResolver resolver = context.getContentResolver();
                                Cursor cursor = null;
                                try {
                                    // Reads the folder's MIME type; a failed query is only logged
                                    // and leaves mimeType null, which later makes canWrite false.
                                    cursor = resolver.query(documentUri,
                                            new String[]{DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null);
                                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                                        mimeType = cursor.getString(0);
                                    }
                                } catch (Exception e) {
                                    Log.w("DocumentFile", "Failed query: " + e);
                                } finally {
                                    if (cursor != null) cursor.close();
                                }

                                long flagsLong = 0;
                                ContentResolver resolver2 = context.getContentResolver();
                                Cursor cursor2 = null;
                                try {
                                    // Reads the document flags; on failure flagsLong stays 0, so
                                    // no capability bit is set.
                                    cursor2 = resolver2.query(documentUri,
                                            new String[]{DocumentsContract.Document.COLUMN_FLAGS}, null, null, null);
                                    if (cursor2.moveToFirst() && !cursor2.isNull(0)) {
                                        flagsLong = cursor2.getLong(0);
                                    }
                                } catch (Exception e) {
                                    Log.w("DocumentFile", "Failed query: " + e);
                                } finally {
                                    if (cursor2 != null) cursor2.close();
                                }

                                // The narrowing keeps the low 32 bits, where the DocumentsContract
                                // flag constants lie.
                                int flags = (int) flagsLong;
                                // Example: a document of type MIME_TYPE_DIR with
                                // FLAG_DIR_SUPPORTS_CREATE passes; the same folder with flags 0
                                // fails, and a document with no MIME type fails whatever its
                                // flags.
                                boolean canWrite = false;
                                // deletable documents and directories that accept new files count as writable
                                if (!TextUtils.isEmpty(mimeType) && ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0
                                        || (DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)
                                        && (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0)
                                        || (!TextUtils.isEmpty(mimeType) && (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0))) {
                                    canWrite = true;
                                }

                                // Nothing is exported when the folder is not writable or the list
                                // is null or empty; inside the loop only routes marked selected
                                // are handled.
                                if (canWrite && owner.routeList != null && !owner.routeList.isEmpty()) {
                                    boolean exported = false;
                                    for (MyRouteBean myRoute : owner.routeList) {
                                        if (myRoute.getSelected()) {
                                            // Overwritten for each selected route, so after the
                                            // loop it holds the last one handled.
                                            MyApplication.currentRoute = myRoute;
                                            String fileName = MyRouteListFragment.getExportFileName(myRoute, owner.pendingFolderKey);
                                            Uri childUri = null;
                                            try {
                                                // One new file per route; any exception from the
                                                // provider is swallowed and leaves childUri null,
                                                // which is reported below.
                                                childUri = DocumentsContract.createDocument(
                                                        context.getContentResolver(), documentUri,
                                                        "application/octet-stream", fileName);
                                            } catch (Exception ignored) {}
                                            androidx.documentfile.provider.DocumentFile child = (childUri != null)
                                                    ? androidx.documentfile.provider.DocumentFile.fromSingleUri(context, childUri)
                                                    : null;
                                            if (child != null) {
                                                // Each route is exported on its own, so one failed
                                                // file does not stop the rest.
                                                ExportHelper.exportRoute(context, owner.executorService,
                                                        owner.routeDatabase, myRoute,
                                                        owner.pendingFolderKey, 1,
                                                        child.getUri(), fileName, owner.listLoader);
                                                exported = true;
                                            } else {
                                                // A failed file creation is reported per file name
                                                // and the loop moves on.
                                                Log.w("MyTracks", "could not create export file: " + fileName);
                                                owner.showSnackbar("Export failed: " + fileName);
                                            }
                                        }
                                    }
                                    // The event is logged once per batch, and only if at least one
                                    // file was created.
                                    if (exported) {
                                        MyApplication.logEvent("ExportMRToLocal");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                androidx.activity.result.ActivityResult idle4 = (androidx.activity.result.ActivityResult) result;
                Intent data4 = idle4.getData();
                int resultCode4 = idle4.getResultCode();
                // Extras are read only when the result carries data.
                Bundle extras = (data4 != null) ? data4.getExtras() : null;
                // Code 3 deletes the single selectedRoute by its id, then the markers recorded
                // between its begin and end time.
                if (resultCode4 == 3 && owner.selectedRoute != null) {
                    int deleted = owner.routeDatabase.deleteRoute(owner.selectedRoute.getLid());
                    // Marker deletion runs whatever the route count is; only the message and the
                    // list refresh below depend on deleteRoute reporting at least one row.
                    int markersDeleted = owner.routeDatabase.deleteMarkersInTimeRange(owner.selectedRoute.getBeginTime(), owner.selectedRoute.getEndTime());
                    if (deleted > 0) {
                        String routeName = owner.selectedRoute.getRouteName();
                        owner.showSnackbar(owner.getString(R.string.delete_route_ok) + routeName);
                        Log.d("MyTracks", "route(" + routeName + ") is deleted, " + markersDeleted + " markers deleted.");
                        owner.showRouteList();
                    }
                }
                else if (resultCode4 == 8) {
                    // Code 8 stores the chosen export type and destination, then either opens a
                    // file picker or starts a Drive upload for selectedRoute alone.
                    if (owner.selectedRoute != null) {
                        // Stored on the fragment because the CREATE_DOCUMENT result arrives later
                        // in mode 1, which reads pendingFolderKey as the export type.
                        owner.pendingFolderKey = extras.getString("com.obvarex.android.mytracks.exportType");
                        owner.pendingPositionKey = extras.getString("com.obvarex.android.mytracks.exportTo");
                        Log.d("MyTracks", "export type:" + owner.pendingFolderKey + ", to:" + owner.pendingPositionKey);

                        if (owner.pendingPositionKey.equals("PHONE")) {
                            // The suggested title is built from the route and the export type; the
                            // picker lets the user change it before the file is created.
                            String fileName = MyRouteListFragment.getExportFileName(owner.selectedRoute, owner.pendingFolderKey);
                            Intent createIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
                            createIntent.addCategory("android.intent.category.OPENABLE");
                            createIntent.setType("*/*");
                            createIntent.putExtra("android.intent.extra.TITLE", fileName);
                            // On API 26 and above the picker opens in the Download folder of
                            // primary storage.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                createIntent.putExtra("android.provider.extra.INITIAL_URI",
                                        DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
                            }
                            owner.pickerLauncher.launch(createIntent);
                        } else if (owner.pendingPositionKey.equals("GOOGLEDRIVE")) {
                            // An unknown export type falls back to the gpx extension and logs no
                            // event; for example, KMZ gives kmz and logs ExportKmzToDrive.
                            String ext = "gpx";
                            if ("GPX".equals(owner.pendingFolderKey)) {
                                MyApplication.logEvent("ExportGpxToDrive");
                                ext = "gpx";
                            } else if ("KML".equals(owner.pendingFolderKey)) {
                                MyApplication.logEvent("ExportKmlToDrive");
                                ext = "kml";
                            } else if ("KMZ".equals(owner.pendingFolderKey)) {
                                MyApplication.logEvent("ExportKmzToDrive");
                                ext = "kmz";
                            } else if ("CSV".equals(owner.pendingFolderKey)) {
                                MyApplication.logEvent("ExportCsvToDrive");
                                ext = "csv";
                            }

                            MainActivity5 activity = (MainActivity5) owner.getActivity();
                            if (activity != null) {
                                // The route is wrapped in a one-element list so the same
                                // DriveExporter that takes a route list handles a single route.
                                activity.googleDriveWriter = new DriveExporter(
                                        activity,
                                        owner.executorService,
                                        owner.routeDatabase,
                                        Collections.singletonList(owner.selectedRoute),
                                        1,
                                        ext,
                                        owner.listLoader,
                                        activity.authorizationLauncher
                                );
                                activity.googleDriveWriter.exportToDrive();
                            }
                        }
                    }
                }
                else if (resultCode4 == 5) {
                    // Code 5 opens the sharing screen for selectedRoute, passing its srid and
                    // marking the share as deletable.
                    if (owner.selectedRoute != null) {
                        // An end time before the begin time means the route has no usable time
                        // range, so sharing is refused with a message.
                        if (owner.selectedRoute.getEndTime() < owner.selectedRoute.getBeginTime()) {
                            owner.showSnackbar(owner.getString(R.string.button_route_not_available));
                        } else {
                            Context ctx = owner.requireContext();
                            Intent i = new Intent(ctx, RouteShareActivity.class);
                            i.putExtra("com.obvarex.android.mytracks.routeSrid", owner.selectedRoute.getSrid());
                            i.putExtra("com.obvarex.android.mytracks.sharingCanBeDeleted", true);
                            owner.startActivity(i);
                        }
                    }
                }
                break;
        }
    }
}
