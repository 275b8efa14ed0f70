/*
 * Handles results from activities started by the imported-route list fragment, with the branch
 * chosen by mode. Modes 0 and 1 reload the route list when the returned code is 11. Mode 2 takes a
 * URI returned by another activity and exports the selected route to it. Any other mode acts on an
 * action code: 3 deletes the selected route, 5 opens the share screen, and 8 exports it to a new
 * phone document or to Google Drive. The code-8 branch writes host.pendingTitle, which mode 2
 * passes on as the export type, so that branch has to run first.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteShareActivity;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import export.ExportHelper;

import app.geometry.XmlUtils;

import drive.DriveExporter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import text.PathUtils;

import files.FileUtils;

import com.obvarex.android.mytracks.StatusCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class StatItemClickListener implements ActivityResultCallback<ActivityResult> {

   public StatItemClickListener(ImportedRouteListFragment host, int mode) {
      this.mode = mode;
      this.host = host;
   }

   public final int mode;
   public final ImportedRouteListFragment host;

   @Override
   public final void onActivityResult(ActivityResult result) {
      ActivityResult activityResult = (ActivityResult) result;
      switch (mode) {
         case 0: {
            Log.d("MyTracks", "return from RouteDetail---");
            int detailResultCode = activityResult.getResultCode();
            // Only code 11 triggers the reload; any other code, including a cancelled screen,
            // leaves the list unchanged.
            if (detailResultCode == 11) {
               Log.d("MyTracks", "route list should be refreshed-1");
               host.loadRouteList(true);
            }
            return;
         }
         case 1: {
            Log.d("MyTracks", "return from Import---");
            int importResultCode = activityResult.getResultCode();
            if (importResultCode == 11) {
               Log.d("MyTracks", "route list should be refreshed-2");
               host.loadRouteList(true);
            }
            return;
         }
         case 2: {
            Intent intent = activityResult.getData();
            int resultCode = activityResult.getResultCode();
            // Goes ahead only when RESULT_OK came with an intent carrying a URI and the fragment
            // is still attached, so getContext is non-null.
            if (intent != null && resultCode == Activity.RESULT_OK) {
               Uri uri = intent.getData();
               if (uri != null) {
                  Context context = host.getContext();
                  if (context != null) {
                     // The chosen document's display name is passed along with host.selectedRoute,
                     // host.pendingTitle and host.refreshTask, so those fields must still hold the
                     // values set before the picker opened.
                     String newName = FileUtils.getFileName(context, uri);
                     Log.d("MyTracks", "uri:" + uri);
                     ExportHelper.exportRoute(context, host.executor, host.database, host.selectedRoute, host.pendingTitle, 2, uri, newName, host.refreshTask);
                  }
               }
            }
            return;
         }
         default: {
            Intent intent = activityResult.getData();
            // Extras stay null when no intent came back, and the export branch then does nothing.
            BaseBundle bundle = null;
            if (intent != null) {
               bundle = intent.getExtras();
            }
            int resultCode = activityResult.getResultCode();
            // The nested tests amount to this: 3 deletes, 5 shares, 8 exports, and any other code
            // is ignored.
            if (resultCode != 3) {
               if (resultCode != 5) {
                  if (resultCode == 8) {
                     // Export needs both a selected route and the extras that name the format and
                     // the destination.
                     if (host.selectedRoute != null && bundle != null) {
                        host.pendingTitle = bundle.getString("com.obvarex.android.mytracks.exportType");
                        String exportTo = bundle.getString("com.obvarex.android.mytracks.exportTo");
                        Log.d("MyTracks", "export type:" + host.pendingTitle + ", to:" + exportTo);
                        if (exportTo.equals("PHONE")) {
                           String exportType = host.pendingTitle;
                           long beginTime = host.selectedRoute.getBeginTime();
                           Date date = new Date(beginTime);
                           Locale locale = Locale.US;
                           // Locale.US keeps the timestamp in ASCII digits whatever the device
                           // language; the pattern adds an underscore and fourteen digits, year
                           // through second, after the converted route name.
                           DateFormat dateFormat = new SimpleDateFormat("_yyyyMMddHHmmss", locale);
                           String title = XmlUtils.toTrackName(host.selectedRoute.getRouteName()) + dateFormat.format(date);
                           String ext;
                           // Each known format adds its extension, so GPX gives the name plus
                           // ".gpx", while an unknown format leaves the title with no extension.
                           if ("GPX".equals(exportType)) {
                              ext = ".gpx";
                              title = PathUtils.concat(title, ext);
                           } else if ("KML".equals(exportType)) {
                              ext = ".kml";
                              title = PathUtils.concat(title, ext);
                           } else if ("KMZ".equals(exportType)) {
                              ext = ".kmz";
                              title = PathUtils.concat(title, ext);
                           } else if ("CSV".equals(exportType)) {
                              ext = ".csv";
                              title = PathUtils.concat(title, ext);
                           }
                           Intent createIntent = new Intent("android.intent.action.CREATE_DOCUMENT");
                           createIntent.addCategory("android.intent.category.OPENABLE");
                           createIntent.setType("*/*");
                           createIntent.putExtra("android.intent.extra.TITLE", title);
                           int sdkVersion = Build.VERSION.SDK_INT;
                           // The initial-location extra exists from API 26, so older devices open
                           // the picker at its own default, while newer ones start in the primary
                           // storage Download folder.
                           if (sdkVersion >= 26) {
                              createIntent.putExtra("android.provider.extra.INITIAL_URI", android.provider.DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
                           }
                           host.markerLauncher.launch(createIntent);
                        } else if (exportTo.equals("GOOGLEDRIVE")) {
                           // Unknown export types fall back to gpx
                           String fmt = "gpx";
                           if ("GPX".equals(host.pendingTitle)) {
                              MyApplication.logEvent("ExportGpxToDrive");
                           } else if ("KML".equals(host.pendingTitle)) {
                              MyApplication.logEvent("ExportKmlToDrive");
                              fmt = "kml";
                           } else if ("KMZ".equals(host.pendingTitle)) {
                              MyApplication.logEvent("ExportKmzToDrive");
                              fmt = "kmz";
                           } else if ("CSV".equals(host.pendingTitle)) {
                              MyApplication.logEvent("ExportCsvToDrive");
                              fmt = "csv";
                           }
                           // Without an attached activity, getActivity returns null and the Drive
                           // export is skipped with no message.
                           MainActivity5 mainActivity = (MainActivity5) host.getActivity();
                           if (mainActivity != null) {
                              ExecutorService executorService = host.executor;
                              TrackDatabase database = host.database;
                              // The exporter takes a list, so the single selected route is wrapped
                              // in a one-item unmodifiable list, and requireNonNull fails at once
                              // if it is null.
                              MyRouteBean[] selectedRoutes = {host.selectedRoute};
                              ArrayList<MyRouteBean> routes = new ArrayList<>(1);
                              MyRouteBean firstRoute = selectedRoutes[0];
                              Objects.requireNonNull(firstRoute);
                              routes.add(firstRoute);
                              List<MyRouteBean> unmodifiableList = Collections.unmodifiableList(routes);
                              StatusCallback chartSelectionSync = host.refreshTask;
                              ActivityResultLauncher activityResultLauncher = mainActivity.authorizationLauncher;
                              DriveExporter driveExporter = new DriveExporter(mainActivity, executorService, database, unmodifiableList, 2, fmt, chartSelectionSync, activityResultLauncher);
                              // The exporter is kept on the activity, which also owns the
                              // authorization launcher handed to it, before the export starts.
                              mainActivity.googleDriveWriter = driveExporter;
                              driveExporter.exportToDrive();
                           }
                        }
                     }
                  }
               } else {
                  if (host.selectedRoute != null) {
                     Context context = host.getContext();
                     // The share screen receives only the route's srid as an extra.
                     Intent shareIntent = new Intent(context, RouteShareActivity.class);
                     shareIntent.putExtra("com.obvarex.android.mytracks.routeSrid", host.selectedRoute.getSrid());
                     host.startActivity(shareIntent);
                  }
               }
            } else if (host.selectedRoute != null) {
               long lid = host.selectedRoute.getLid();
               host.selectedRoute.getBeginTime();
               host.selectedRoute.getEndTime();
               // The route is removed by its lid; a return of 0 shows nothing and does not reload
               // the list.
               int routeDeleted = TrackDatabase.deleteImportedRoute(lid);
               if (routeDeleted > 0) {
                  String routeName = host.selectedRoute.getRouteName();
                  String deletedMsg = host.getString(R.string.text_pop_delete_message5);

                  // The message is the localized prefix followed directly by the route name, with
                  // no separator added here.
                  host.showSnackbar(deletedMsg + routeName);
                  Log.d("MyTracks", "route(" + routeName + ") is deleted, ");
                  host.loadRouteList(true);
               }
            }
            return;
         }
      }
   }
}
