package com.obvarex.android.mytracks.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.mytracks.PermissionActivity;
import com.obvarex.android.mytracks.DatabaseHelper;
import com.obvarex.android.mytracks.GPL;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Starts the app as the launcher does and drives its map tab through the map's plain view. */
public final class MapTabSupport {
    public final MainActivity5 activity;
    public FragmentMap map;

    public MapTabSupport() {
        this(() -> { });
    }

    /** Starts the app after seed has put what the device already holds into the (fresh) database. */
    public MapTabSupport(Runnable seed) {
        freshDatabase();
        seed.run();
        app.core.SessionViewModel.currentLocation.setValue(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity5.class, next).setup().visible().get();
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        map = (FragmentMap) shown;
        idle();
    }

    /** Each test has a fresh data directory: the app's static database handle must open it anew. */
    public static void freshDatabase() {
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
        new TrackDatabase(RuntimeEnvironment.getApplication()).openDatabase();
    }

    /** Leaves no handle on this test's database, no location and no followed route to the tests that follow. */
    public static void cleanUp() {
        app.core.SessionViewModel.currentLocation.setValue(null);
        com.obvarex.android.mytracks.MyApplication.alarmCorridor = null;
        com.obvarex.android.mytracks.MyApplication.alarmDistance = 0;
        com.obvarex.android.mytracks.MyApplication.selectedMarkers = null;
        com.obvarex.android.mytracks.MyApplication.markerAwayStates = null;
        if (TrackDatabase.database != null) TrackDatabase.database.close();
        TrackDatabase.openCount = 0;
        TrackDatabase.database = null;
        TrackDatabase.databaseDirPath = "";
        DatabaseHelper.instance = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the renderer's background loader and the posts it makes. */
    void drainRenderer() throws Exception {
        map.overlayManager.executor.submit(() -> { }).get();
        idle();
    }

    /** A tap on the map at a position, through the window, as a finger would make it. */
    void tapMap(LatLng position) {
        Point p = map.googleMap.getProjection().toScreenLocation(position);
        tapMapView(p.x, p.y);
    }

    /** A tap on the info window shown above a marker (centred above its icon). */
    void tapInfoWindow(Marker marker) throws InterruptedException {
        for (int i = 0; i < 100 && marker.getIcon() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        Point p = map.googleMap.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon().getBitmap(activity.getResources());
        float density = activity.getResources().getDisplayMetrics().density;
        int iconHeight = icon == null ? Math.round(36 * density) : icon.getHeight();
        tapMapView(p.x, Math.round(p.y - marker.getAnchorV() * iconHeight - 32 * density));
    }

    private void tapMapView(int x, int y) {
        View surface = map.getChildFragmentManager().findFragmentById(R.id.map).requireView();
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Chooses an item of the popup menu that a tap on the map opened. */
    void choosePopupItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Shows a bottom-navigation destination; back on the map tab, map is the new FragmentMap. */
    void showTab(int destination) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_nav_view))
                .setSelectedItemId(destination);
        idle();
        if (destination == R.id.fragmentMap) {
            NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            map = (FragmentMap) host.getChildFragmentManager().getPrimaryNavigationFragment();
            idle();
            drainRenderer();
        }
    }

    /** The view in the window with this id whose tag is tag, or null. */
    View findTagged(int id, Object tag) {
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v.getId() == id && tag.equals(v.getTag())) return v;
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
            }
        }
        return null;
    }

    /** Types into the toolbar's search field, as the keyboard would. */
    void typeSearch(String text) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        ((androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView()).setQuery(text, false);
        idle();
    }

    /** The text of the snackbar shown last, or null. */
    String snackbarText() {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }

    /** Chooses an item of the toolbar's menu. */
    void menu(int itemId) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The location service as the app last started it. */
    GPL startedService() {
        Intent started = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) started = i;
        gpl = Robolectric.buildService(GPL.class, started).create().startCommand(0, 1).get();
        idle();
        return gpl;
    }

    public GPL gpl;
    private long fixTime;

    /** A GPS fix through the framework LocationManager, one second after the one before. */
    public void fix(double lat, double lng) {
        fixAfter(1, lat, lng);
    }

    /** A GPS fix a number of seconds after the one before (and after the route's start). */
    public void fixAfter(int seconds, double lat, double lng) {
        fixTime = Math.max(fixTime, Math.max(TrackUtils.getPrefLong(activity, "ROUTE_BEGIN_TIME", 0L), System.currentTimeMillis())) + seconds * 1000L;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setSpeed(1.5f);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Runs the screen that the app started for a result and hands its answer back to the app. */
    <T extends Activity> T answer(Class<T> screen, java.util.function.Consumer<T> user) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        T opened = Robolectric.buildActivity(screen, request.intent).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        user.accept(opened);
        idle();
        ShadowActivity shadow = shadowOf(opened);
        shadowOf(activity).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return opened;
    }
}
