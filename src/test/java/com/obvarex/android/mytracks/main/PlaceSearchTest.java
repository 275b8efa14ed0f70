/*
 * Robolectric tests of the toolbar search on the map tab. A query of the form "latitude,
 * longitude" drops a marker directly; other queries go to the platform Geocoder, which
 * PlacesGeocoder replaces so it returns the places a test lists and counts its calls. Subscribers
 * are made by setting a future PREF_DEADLINE_ADVANCED_SUBS_YEARLY deadline; without one, searches
 * are metered through tGoogleChargePermission, which usage reads. search types the query, waits
 * for the map's executor and main looper, and returns the marker of the newest tMarker row. forget
 * resets the shared static state after each test.
 */
package com.obvarex.android.mytracks.main;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Place search and the map's part of the list search: the toolbar's query on the map tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceSearchTest.PlacesGeocoder.class)
public class PlaceSearchTest {

    /** The framework geocoder's backend: answers from the places a test lists. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static and shared by every geocoder call in a test; forget clears it, because statics
         * outlive a test.
         */
        static final List<Address> places = new ArrayList<>();
        /**
         * Tests read this count to tell whether geocoding ran at all.
         */
        static int asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked++;
            // Ignores the name and the max and returns a new list of every listed place, so two
            // listed places always give two results.
            return new ArrayList<>(places);
        }
    }

    private static void place(String name, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        PlacesGeocoder.places.add(address);
    }

    /** The map tab, with a Wi-Fi network up. */
    private static MapTabSupport online() {
        MapTabSupport app = new MapTabSupport();
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Sets the active network to Wi-Fi with internet and validated capabilities; the tests
        // that build MapTabSupport directly get no such network and search by coordinates only.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        return app;
    }

    @After
    public void forget() {
        MapTabSupport.cleanUp();
        PlacesGeocoder.places.clear();
        PlacesGeocoder.asked = 0;
    }

    private static Marker search(MapTabSupport app, String query) throws Exception {
        app.typeSearch(query);
        // Blocks until an empty task has run on the map's executor, so the search work queued
        // before it gets its turn before the looper posts its results.
        app.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        // Yields null when the newest marker id is not in the marker index, which the tests read
        // as no marker being dropped.
        return app.map.overlayManager.markerIndex.idToMarker.get(lastMarkerId());
    }

    private static long lastMarkerId() {
        // The newest marker row is the one the last search added.
        Cursor c = TrackDatabase.database.rawQuery("select max(_id) from tMarker", null);
        long id = c.moveToNext() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    private static int[] usage() {
        // Row count and sum of number: each charged search adds a row and lowers the sum by one,
        // from {1, 4} to {2, 3} to {5, 0} in the free-search test.
        Cursor c = TrackDatabase.database.rawQuery("select count(*), sum(number) from tGoogleChargePermission", null);
        c.moveToNext();
        int[] u = {c.getInt(0), c.getInt(1)};
        c.close();
        return u;
    }

    @Test
    public void aSubscriberFindsAPlaceAndGetsAMarkerThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A yearly deadline one day ahead (86,400,000 ms) makes the user a subscriber.
        TrackUtils.setPrefLong(context, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() + 86_400_000L);
        MapTabSupport app = online();
        place("Eiffel Tower, Paris", 48.8584, 2.2945);
        Marker marker = search(app, "Eiffel Tower");
        // The marker takes the query as title, not the address line "Eiffel Tower, Paris".
        assertEquals("Eiffel Tower", marker.getTitle());
        assertEquals(48.8584, marker.getPosition().latitude, 1e-9);
        // The camera is centered on the found place.
        assertEquals(new LatLng(48.8584, 2.2945), app.map.googleMap.getCameraPosition().target);
        // Usage stays at {1, 4}, the same as in the tracks-tab test where no place search runs, so
        // a subscriber's search is not charged.
        assertArrayEquals(new int[]{1, 4}, usage());
    }

    @Test
    public void latitudeCommaLongitudeDropsAMarkerWithoutGeocoding() throws Exception {
        MapTabSupport app = new MapTabSupport();
        // The spaces around the query are trimmed, and the title is rebuilt as "47.5, 8.25".
        Marker marker = search(app, " 47.5, 8.25 ");
        assertEquals(new LatLng(47.5, 8.25), marker.getPosition());
        assertEquals("47.5, 8.25", marker.getTitle());
        // The test has no network, yet coordinates need no geocoder.
        assertEquals(0, PlacesGeocoder.asked);
    }

    @Test
    public void theMapReopensWhereItWasLeft() throws Exception {
        MapTabSupport app = new MapTabSupport();
        search(app, "47.5, 8.25");
        app.map.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(12f));
        app.showTab(R.id.fragmentDetail);
        // Leaving for the detail tab and coming back must restore the target and the zoom of 12
        // set after the search.
        app.showTab(R.id.fragmentMap);
        assertEquals(new LatLng(47.5, 8.25).latitude, app.map.googleMap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(8.25, app.map.googleMap.getCameraPosition().target.longitude, 1e-5);
        assertEquals(12f, app.map.googleMap.getCameraPosition().zoom, 1e-3);
    }

    @Test
    public void aSearchOfTheTracksTabIsNoPlaceSearchBackOnTheMap() throws Exception {
        MapTabSupport app = online();
        place("Walkway", 45.0, 7.0);
        app.showTab(R.id.fragmentTrackList);
        androidx.appcompat.widget.Toolbar toolbar = app.activity.findViewById(R.id.my_toolbar);
        toolbar.getMenu().findItem(R.id.menuSearch).expandActionView();
        // The query goes to the track list's search, since the search item was expanded on the
        // tracks tab.
        app.typeSearch("walk");
        app.showTab(R.id.fragmentMap);
        app.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        assertNull(app.snackbarText());
        assertEquals(0, PlacesGeocoder.asked);
        // No snackbar, no geocoder call and no charge: usage is still at its starting {1, 4}.
        assertArrayEquals(new int[]{1, 4}, usage());
    }

    @Test
    public void withoutPaymentFourFreeSearchesThenNone() throws Exception {
        MapTabSupport app = online();
        place("Matterhorn", 45.9763, 7.6586);
        assertNull(search(app, "Matterhorn"));
        assertEquals(0, PlacesGeocoder.asked);
        // The first free search asks first: no marker and no geocoding, only a notice formatted
        // with 4, the searches left.
        assertEquals(app.activity.getString(R.string.google_charged_notice, 4), app.snackbarText());
        // Tapping the snackbar action confirms the search, which then geocodes once and is
        // charged: {2, 3}.
        app.activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        app.map.executorViewModel.executor.submit(() -> { }).get();
        MapTabSupport.idle();
        assertEquals(1, PlacesGeocoder.asked);
        assertArrayEquals(new int[]{2, 3}, usage());
        // The next three searches drop markers without asking again and bring usage to {5, 0}.
        for (int i = 0; i < 3; i++) assertNotNull(search(app, "Matterhorn " + i));
        assertEquals(app.activity.getString(R.string.google_last_chance, 1), app.snackbarText());
        assertArrayEquals(new int[]{5, 0}, usage());
        search(app, "Matterhorn again");
        // Asked was already 1 + 3 = 4, so it stays at 4 and the fifth search is not geocoded.
        assertEquals(4, PlacesGeocoder.asked);
    }

    @Test
    public void severalPlacesAreOfferedInAListAndNoneIsSaid() throws Exception {
        TrackUtils.setPrefLong(RuntimeEnvironment.getApplication(), "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", System.currentTimeMillis() + 86_400_000L);
        MapTabSupport app = online();
        assertNull(search(app, "Nowhere"));
        // With no places listed, the search says so in a snackbar and drops no marker.
        assertEquals("No place found", app.snackbarText());
        place("Springfield, IL", 39.78, -89.65);
        place("Springfield, MA", 42.10, -72.59);
        assertNull(search(app, "Springfield"));
        // Two results are offered in a dialog list instead of being marked at once.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(1);
        MapTabSupport.idle();
        Marker marker = app.map.overlayManager.markerIndex.idToMarker.get(lastMarkerId());
        assertEquals(new LatLng(42.10, -72.59), marker.getPosition());
        // Choosing item 1 marks the second place under the query as title, not its address line.
        assertEquals("Springfield", marker.getTitle());
    }
}
