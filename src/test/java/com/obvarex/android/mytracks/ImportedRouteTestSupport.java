/*
 * Prepares and opens the imported-route detail screen for tests. It resets the shared database
 * state and opens the database. It sets the install time to the given number of days ago and
 * inserts one 20-point imported route. It takes the route bean from
 * TrackDatabase.getImportedRoutes into MyApplication.selectedRoute and builds the activity from a
 * plain intent, returning the controller so callers can pause or finish the screen.
 */
package com.obvarex.android.mytracks;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens an imported route's detail screen as the imported-routes list does (MyApplication.selectedRoute, a plain intent). */
final class ImportedRouteTestSupport {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 86_400_000L;

    /**
     * Static helpers only; no instances.
     */
    private ImportedRouteTestSupport() {
    }

    static ActivityController<ImportedRouteDetailActivity> openImportedRoute(int installedDaysAgo) {
        Context context = RuntimeEnvironment.getApplication();
        // Only fine location is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the static connection other tests may have left open
        TrackDatabase.openCount = 0;
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
        new TrackDatabase(context).openDatabase();
        // installedDaysAgo is multiplied by a long, so the product is a long; for example, 8 gives
        // now minus 691_200_000 ms.
        TrackUtils.setPrefLong(context, "APP_INSTALL_TIME", System.currentTimeMillis() - installedDaysAgo * DAY);
        long begin = 1_700_000_000_000L;
        ContentValues route = new ContentValues();
        route.put("routeName", "Lake loop");
        route.put("routeType", 16);
        route.put("beginTime", begin);
        route.put("endTime", begin + 200_000L);
        route.put("duration", 200_000L);
        route.put("distance", 1100f);
        long rid = TrackDatabase.database.insert("tImportedRoute", null, route);
        // Twenty points 10_000 ms apart, so the last is at begin+190_000 while the row's end time
        // is begin+200_000. Each point is 0.0005 further north and 1 m higher.
        for (int i = 0; i < 20; i++) {
            ContentValues p = new ContentValues();
            p.put("rid", rid);
            p.put("lat", 47.0 + i * 0.0005);
            p.put("lng", 8.0);
            p.put("alt", 400 + i);
            p.put("positionTime", begin + i * 10_000L);
            TrackDatabase.database.insert("tImportedLocation", null, p);
        }
        // The bean is taken from the database query, as the list produces it, rather than built by
        // hand.
        MyApplication.selectedRoute = TrackDatabase.getImportedRoutes(false).get(0);
        ActivityController<ImportedRouteDetailActivity> controller = Robolectric.buildActivity(ImportedRouteDetailActivity.class,
                new Intent(context, ImportedRouteDetailActivity.class)).setup();
        // The looper is idled so work posted during setup has run before the controller is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
