/*
 * Exports two stored routes as GPX to a local DriveRestServer whose address is written into
 * pref_drive_root_url, so the exporter's requests reach it. The test registers an intent-sender
 * launcher on a bare ComponentActivity, marks both routes selected, runs DriveExporter on a
 * single-thread executor and waits for the done message. It then checks the app folder, checks
 * that each route row got a driveId naming a file in that folder with two track points, and checks
 * that nothing else was stored.
 */
package com.obvarex.android.mytracks.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obvarex.android.mytracks.StatusCallback;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import drive.DriveExporter;
import drive.DriveServiceHelper;
import driverest.DriveRestServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DriveExportTest extends IoTestSupport {
    private DriveRestServer drive;
    /**
     * The callback may run on the export thread while waitFor reads the list on the test thread; a
     * copy-on-write list lets both use it without locking.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        openDatabase();
        for (int r = 0; r < 2; r++) {
            // Routes start 3600000 ms (one hour) apart and last 60000 ms. Each has one position at
            // its begin and one at its end, which is why each exported file holds two track
            // points.
            long begin = 1714550400000L + r * 3600000L;
            TrackDatabase.execSQL("insert into tRoute (routeName, beginTime, endTime) values ('Route " + r + "', " + begin + ", " + (begin + 60000) + ")");
            TrackDatabase.execSQL("insert into tPosition (lat, lng, lat1, lng1, alt, positionTime) values (48.2, 16.3, 48.2, 16.3, 160, " + begin + ")");
            TrackDatabase.execSQL("insert into tPosition (lat, lng, lat1, lng1, alt, positionTime) values (48.201, 16.3, 48.201, 16.3, 161, " + (begin + 60000) + ")");
        }
        // Robolectric's framework credential service is a fake that never answers: as on a device without it, the
        // Credential Manager library hands the sign-in to the provider the manifest names
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        drive = new DriveRestServer();
        // Points the app at the local server; this must be set before the exporter runs.
        TrackUtils.setPrefString(context, "pref_drive_root_url", drive.rootUrl());
    }

    @After
    public void tearDown() {
        drive.stop();
        closeDatabase();
    }

    @Test
    public void selectedRoutesGoIntoTheAppFolderAndKeepTheirDriveIds() throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // The exporter takes a launcher for intent-sender requests; this one ignores any result.
        ActivityResultLauncher<IntentSenderRequest> launcher = activity.getActivityResultRegistry()
                .register("drive", new ActivityResultContracts.StartIntentSenderForResult(), result -> { });
        List<MyRouteBean> routes = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) {
            MyRouteBean route = TrackDatabase.getRouteById(id);
            route.setSelected(true);
            routes.add(route);
        }
        StatusCallback listener = new StatusCallback() {
            @Override
            public void onMessage(String text) {
                messages.add(text);
            }

            @Override
            public void onComplete() {
            }
        };
        // The export runs on its own single-thread executor; the test waits for the final message,
        // since onComplete is left empty.
        new DriveExporter(context, Executors.newSingleThreadExecutor(), db, routes, 1, "gpx", listener, launcher).exportToDrive();
        waitFor(() -> messages.contains("Google Drive: done."));

        // The item stored under id1 must be the MyTracks folder, with the folder mime type.
        DriveRestServer.Item folder = drive.items.get("id1");
        assertEquals("MyTracks", folder.name);
        assertEquals(DriveServiceHelper.FOLDER_MIME_TYPE, folder.mimeType);
        for (String id : new String[]{"1", "2"}) {
            String driveId;
            try (Cursor route = TrackDatabase.database.rawQuery("select driveId from tRoute where _id = ?", new String[]{id})) {
                route.moveToFirst();
                driveId = route.getString(0);
            }
            DriveRestServer.Item file = drive.items.get(driveId);
            assertEquals(folder.id, file.parents.get(0));
            // File names start with MyTrack_Route_ and the route name's number, so route id 1,
            // named Route 0, gives MyTrack_Route_0, and they end in .gpx.
            assertTrue(file.name, file.name.startsWith("MyTrack_Route_" + (Integer.parseInt(id) - 1)) && file.name.endsWith(".gpx"));
            // Splitting on "<trkpt " gives one piece more than the number of points, hence the
            // minus one.
            assertEquals(2, new String(file.content, StandardCharsets.UTF_8).split("<trkpt ").length - 1);
        }
        // Three items means the folder and the two route files, with no extra folder or upload.
        assertEquals(3, drive.items.size());
    }
}
