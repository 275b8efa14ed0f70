/*
 * Robolectric tests of the layer screen, reached the same way a user does: PermissionActivity
 * starts MainActivity5, whose layer menu item starts LayerActivity for result. LayerActivity's
 * pages live in a NavHostFragment, and helpers fetch the current page, open the add page, pick a
 * file, and drive a list row's popup menu and dialogs. Results are checked in the tLayer table and
 * in the map fragment's layerHelper. setUp resets the static database state and grants location
 * and notification permissions before any activity is built.
 */
package com.obvarex.android.mytracks.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.obvarex.android.mytracks.DatabaseHelper;
import com.obvarex.android.mytracks.PayActivity5;
import com.obvarex.android.mytracks.PermissionActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.main.FragmentMap;
import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The layer screen from the main menu: add a KML or GeoJSON file, show, edit and remove layers; shown layers on the map. */
@RunWith(RobolectricTestRunner.class)
public class LayerActivityTest {
    /**
     * One LineString placemark named Ridge running from 16.30,48.20 to 16.32,48.21 (longitude
     * first).
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Placemark><name>Ridge</name><LineString><coordinates>16.30,48.20 16.31,48.21 16.32,48.21</coordinates></LineString></Placemark>"
            + "</Document></kml>";
    /**
     * A FeatureCollection whose top-level name, Trails, is appended to the file name in the list
     * row.
     */
    private static final String GEOJSON = "{\"type\":\"FeatureCollection\",\"properties\":{\"name\":\"Trails\"},\"features\":[{\"type\":\"Feature\","
            + "\"properties\":{\"name\":\"Loop\"},\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[16.3,48.2],[16.4,48.3]]}}]}";

    /**
     * Set by openFromMainMenu. Later steps use it to reach FragmentMap and to hand it
     * LayerActivity's result.
     */
    private MainActivity5 main;

    @Before
    public void setUp() {
        // the static connection other tests may have left open
        TrackDatabase.openCount = 0;
        DatabaseHelper.instance = null;
        TrackDatabase.databaseDirPath = "";
        // openFromMainMenu expects PermissionActivity to have started the main screen. These
        // grants are in place before that happens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Runs only the tasks already due on the main looper. Delayed work needs idleFor, as used
     * after imports.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LayerActivity openFromMainMenu() {
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The main screen is built from the intent the launcher started, so it receives whatever
        // that intent carries.
        main = Robolectric.buildActivity(MainActivity5.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.menuLayer);
        // peek leaves the intent queued, so a later getNextStartedActivityForResult can take it
        // and deliver LayerActivity's result back to main.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(LayerActivity.class.getName(), intent.getComponent().getClassName());
        LayerActivity activity = Robolectric.buildActivity(LayerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(LayerActivity activity) {
        // The page currently shown in the layer navigation graph is the primary navigation
        // fragment of the host's child manager.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layer_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Uri file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Uri.fromFile(file);
    }

    /** Taps "select", picks the file, and answers the page's message text. */
    private static String pick(LayerActivity activity, AddLayerFragment add, Uri uri) {
        add.requireView().findViewById(R.id.layer_btn_select).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The answer carries one Uri as its data, unlike the ClipData answer in the import tests.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The message is read straight after the result, so the page is expected to set it before
        // receiveResult returns.
        return add.messageText.getText().toString();
    }

    private static AddLayerFragment openAddPage(LayerActivity activity) {
        // The fab on the list page navigates to the add page. idle() lets the navigation finish
        // before the new page is read.
        page(activity).requireView().findViewById(R.id.fab).performClick();
        idle();
        return (AddLayerFragment) page(activity);
    }

    private static View row(LayerListFragment list, int position) {
        ListView listView = list.listView;
        // Builds a row straight from the adapter with no view to reuse, so it reflects the
        // adapter's current data without any layout pass.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void menuOfRow(LayerListFragment list, int position, int itemId) {
        row(list, position).findViewById(R.id.color_button).performClick();
        // The row's colour button opens a PopupMenu. The chosen item is fired through the menu's
        // click listener, as a tap would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private static AlertDialog dialog(LayerListFragment list, String tag) {
        // Edit and remove dialogs are DialogFragments in the list's child manager, found by tag.
        return (AlertDialog) ((DialogFragment) list.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static int count() {
        try (Cursor cursor = TrackDatabase.database.rawQuery("select count(*) from tLayer", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void addAKmlLayerShowItOnTheMapEditAndRemoveIt() throws Exception {
        LayerActivity activity = openFromMainMenu();
        AddLayerFragment add = openAddPage(activity);
        assertEquals(activity.getString(R.string.import_successfully), pick(activity, add, file("ridge.kml", KML)));
        // Delayed work after the import returns the pages to the list within two seconds of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LayerListFragment list = (LayerListFragment) page(activity);
        assertEquals(1, list.layerList.size());
        assertEquals("ridge.kml", ((TextView) row(list, 0).findViewById(R.id.layer_name)).getText().toString());

        // back on the main screen the shown layer is drawn on the map
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        FragmentMap map = (FragmentMap) ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(1, map.layerHelper.layers.size());
        assertTrue(map.layerHelper.layers.get(0).isLayerOnMap());

        // hidden, it leaves the map
        row(list, 0).findViewById(R.id.check_show).performClick();
        map.layerHelper.showLayers();
        assertTrue(map.layerHelper.layers.isEmpty());

        menuOfRow(list, 0, R.id.edit_tracklayer);
        AlertDialog edit = dialog(list, "EditLayer");
        ((EditText) edit.findViewById(R.id.name_edit)).setText("Ridge walk");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        try (Cursor cursor = TrackDatabase.database.rawQuery("select layerName, shown from tLayer", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Ridge walk", cursor.getString(0));
            // The edit keeps shown at 0 from the earlier uncheck.
            assertEquals(0, cursor.getInt(1));
        }

        menuOfRow(list, 0, R.id.remove_tracklayer);
        dialog(list, "RemoveLayer").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count());
        // Removing the layer empties both the table and the list's adapter.
        assertEquals(0, list.layerAdapter.getCount());
    }

    @Test
    public void aGeoJsonLayerTakesItsColourAndWidthOnTheMap() throws Exception {
        LayerActivity activity = openFromMainMenu();
        AddLayerFragment add = openAddPage(activity);
        add.jsonRadioButton.performClick();
        // Choosing GeoJSON shows the file comment text.
        assertEquals(View.VISIBLE, add.fileCommentText.getVisibility());
        assertEquals(activity.getString(R.string.import_successfully), pick(activity, add, file("trails.geojson", GEOJSON)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LayerListFragment list = (LayerListFragment) page(activity);
        assertEquals("trails.geojson Trails", ((TextView) row(list, 0).findViewById(R.id.layer_name)).getText().toString());

        menuOfRow(list, 0, R.id.edit_tracklayer);
        AlertDialog edit = dialog(list, "EditLayer");
        ((EditText) edit.findViewById(R.id.width_edit)).setText("7");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        try (Cursor cursor = TrackDatabase.database.rawQuery("select width, color from tLayer", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(7, cursor.getInt(0));
            // The stored colour is the route line colour preference, falling back to blueColor.
            assertEquals(TrackUtils.getPrefInt(activity, "pref_route_line_color", TrackUtils.blueColor), cursor.getInt(1));
        }

        LayerHelper helper = ((FragmentMap) ((NavHostFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getPrimaryNavigationFragment()).layerHelper;
        helper.showLayers();
        Layer layer = helper.layers.get(0);
        // The width of 7 stored by the edit becomes the GeoJSON layer's default line width.
        assertEquals(7f, ((GeoJsonLayer) layer).getDefaultLineStringStyle().getWidth(), 0f);
    }

    @Test
    public void filesAreCheckedBeforeTheyBecomeLayers() throws Exception {
        LayerActivity activity = openFromMainMenu();
        AddLayerFragment add = openAddPage(activity);
        // A .kml file holding GPX content is refused with invalid_file_content.
        assertEquals(activity.getString(R.string.invalid_file_content), pick(activity, add, file("plain.kml", "<gpx></gpx>")));
        add.jsonRadioButton.performClick();
        // A lone Point and text that is not JSON both get invalid_file_content_json.
        assertEquals(activity.getString(R.string.invalid_file_content_json), pick(activity, add, file("plain.json", "{\"type\":\"Point\"}")));
        assertEquals(activity.getString(R.string.invalid_file_content_json), pick(activity, add, file("broken.json", "{not json")));
        assertEquals(0, count());
        // the same file twice is stored once
        add.kmlRadioButton.performClick();
        Uri kml = file("ridge.kml", KML);
        assertEquals(activity.getString(R.string.import_successfully), pick(activity, add, kml));
        // Picking the same Uri again gives could_not_be_imported1 and stores no second row.
        assertEquals(activity.getString(R.string.could_not_be_imported1), pick(activity, add, kml));
        assertEquals(1, count());
    }

    @Test
    public void afterTheTrialAddingALayerAsksForTheAdvancedPlan() {
        // Sets the install time 11 × 86,400,000 ms = 950,400,000 ms in the past.
        TrackUtils.setPrefLong(RuntimeEnvironment.getApplication(), "APP_INSTALL_TIME", System.currentTimeMillis() - 11 * 86_400_000L);
        LayerActivity activity = openFromMainMenu();
        AddLayerFragment add = openAddPage(activity);
        add.requireView().findViewById(R.id.layer_btn_select).performClick();
        // Selecting a file now starts PayActivity5 with the advanced-feature action instead of the
        // file picker.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PayActivity5.class.getName(), next.getComponent().getClassName());
        assertEquals("action_advanced_feature", next.getStringExtra("com.obvarex.android.mytracks.intentExtraName_action"));
        assertFalse(Intent.ACTION_GET_CONTENT.equals(next.getAction()));
    }

    private static void tap(FragmentMap map, LatLng at) {
        GoogleMap googleMap = map.googleMap;
        // Converts the map position to screen pixels through the map's projection, so the touch
        // lands where the position is drawn.
        Point p = googleMap.getProjection().toScreenLocation(at);
        View surface = map.getChildFragmentManager().findFragmentById(R.id.map).requireView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 50 ms apart, count as a tap. idleFor then lets the
        // click handling run.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapOnAShownLayerNamesTheFeatureAndTheMapsOwnMarkersStillAnswer() {
        openFromMainMenu();
        TrackDatabase.insertLayer(0, "file:///ridge.kml", KML, "ridge.kml");
        FragmentMap map = (FragmentMap) ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        map.layerHelper.showLayers();
        idle();
        // 48.205,16.305 is the midpoint of Ridge's first segment, from 48.20,16.30 to 48.21,16.31,
        // so the tap lands on the line.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.205, 16.305), 15));
        idle();
        tap(map, new LatLng(48.205, 16.305));
        TextView snack = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snack);
        // Tapping the shown layer puts the feature's name in a snackbar.
        assertEquals("Ridge", snack.getText().toString());

        Marker own = map.markerManager.addMarker(new MarkerOptions().position(new LatLng(48.2, 16.31)).title("Hut"));
        tap(map, own.getPosition());
        // Markers added through markerManager still answer taps with a layer on the map: the
        // tapped marker becomes markerOverlay.
        assertEquals(own, map.markerOverlay);
    }
}
