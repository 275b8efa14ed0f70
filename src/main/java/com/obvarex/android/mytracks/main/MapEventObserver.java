/*
 * Reacts to lifecycle Observer updates for the map fragment, with kind choosing which stream an
 * instance handles. Kind 0 is for menu commands in one-shot events, 1 for new locations, 2 for a
 * layout signal whose value is ignored, 3 for search text, and any other kind for the result of
 * saving a route. Every branch reads and writes fields of the shared FragmentMap, so it needs the
 * fragment's views, map, renderer and activity to be set where that branch uses them. Several
 * branches return early when the map or activity is null.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.obvarex.android.mytracks.MapOverlayManager;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;

import app.core.ConsumableEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.collections.MarkerManager;

public final class MapEventObserver implements Observer {
    public final int kind;
    public final FragmentMap map;

    public MapEventObserver(FragmentMap map, int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final void onChanged(Object obj) {
        Object savedResult = null;
        switch (kind) {
            case 0:
                ConsumableEvent consumableEvent = (ConsumableEvent) obj;
                if (consumableEvent != null) {
                    Object content;
                    // An already handled event yields null content, so a second delivery of the
                    // same event ends at the null log below instead of repeating the command.
                    if (consumableEvent.handled) {
                        content = null;
                    } else {
                        // the event content is delivered only once
                        consumableEvent.handled = true;
                        content = consumableEvent.content;
                    }
                    // Content is read as an Integer command code; only 101 and 102 are acted on,
                    // and any other code is ignored.
                    Integer num = (Integer) content;
                    if (num != null) {
                        if (num.equals(101)) {
                            MainActivity5 mainActivity5 = map.mainActivity;
                            if (mainActivity5 != null) {
                                // While lRouteBeginTime is still 0, only a dialog is shown.
                                // Otherwise recording is toggled, and the current alwaysCenter
                                // value is kept in wasAlwaysCenter before centering is switched
                                // off.
                                if (mainActivity5.lRouteBeginTime == 0L) {
                                    new AlertDialog.Builder(map.mainActivity).setTitle(2131952423).setMessage(2131952323)
                                            .setPositiveButton(2131951791, null).setCancelable(true).create().show();
                                } else {
                                    map.toggleRecording(true);
                                    map.wasAlwaysCenter = map.alwaysCenter;
                                    map.alwaysCenter = false;
                                }
                            }
                        } else if (num.equals(102)) {
                            Context context = map.getContext();
                            View frame = map.frameAboveMap;
                            // Without a context or the frame that hosts the panel, nothing can be
                            // built, so the command is dropped silently.
                            if (context == null || frame == null) {
                                return;
                            }
                            GoogleMap googleMap = map.googleMap;
                            if (googleMap == null) {
                                map.showSnackBar("No map to download.");
                                return;
                            }
                            // Each 102 command builds a fresh TileDownloader and resets the panel:
                            // the seek frame and zoom text are visible, OK is enabled, and the
                            // progress bar is hidden at 0 with its maximum set to the tile count.
                            TileDownloader downloader = new TileDownloader(context, frame, googleMap);
                            final View panel = downloader.parentView;
                            panel.findViewById(R.id.downloadSeekbarFrame).setVisibility(View.VISIBLE);
                            panel.findViewById(R.id.downloadZoomTextview).setVisibility(View.VISIBLE);
                            View btOK = panel.findViewById(R.id.tile_download_ok_button);
                            btOK.setEnabled(true);
                            int tileCount = downloader.totalTileCount();
                            downloader.progressBar.setMax(tileCount);
                            downloader.progressBar.setVisibility(View.GONE);
                            downloader.progressBar.setProgress(0);
                            SeekBar seekBar = (SeekBar) panel.findViewById(R.id.download_seekBar);
                            // ApiCompat.setMinOne is only reached on API 26 and later; on all
                            // versions the bar's maximum is 7.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ApiCompat.setMinOne(seekBar);
                            }
                            seekBar.setMax(7);
                            seekBar.setOnSeekBarChangeListener(new SeekBarListener(downloader,0));
                            Context context1 = downloader.context;
                            int n = TrackUtils.getPrefInt(context1, "pref_download_interval", 4);
                            // Maps the saved interval setting to a per-tile delay in milliseconds:
                            // 1→30, 2→60, 3→100, 5→300, 6→500, 7→700, and 4 (the default) or any
                            // other value→200.
                            downloader.delayMs = (n != 1) ?
                                    ((n != 2) ?
                                    ((n != 3) ?
                                    ((n != 5) ?
                                    ((n != 6) ?
                                    ((n != 7) ? 200 : 700)
                                    : 500)
                                    : 300)
                                    : 100)
                                    : 60)
                                    : 30;
                            // The seek bar and the zoom label both show the stored value n, so
                            // with the default 4 the label reads level 4.
                            seekBar.setProgress(n);
                            String str = context1.getString(R.string.text_zoom_level, n);
                            downloader.zoomText.setText(str);
                            // The estimated time is tile count times delay; for example, 500 tiles
                            // at the default 200 ms format as a 100000 ms duration.
                            String string = context1.getString(R.string.text_download_size, TrackUtils.formatDuration((long) downloader.totalTileCount() * downloader.delayMs));
                            downloader.sizeText.setText(string);
                            // A click listener makes the frame consume taps, so touches on the
                            // panel do not reach the views behind it.
                            panel.findViewById(R.id.downloadSeekbarFrame).setOnClickListener(new NoOpClickListener());
                            // Cancel and OK share the one downloader built here, so both act on
                            // the same instance.
                            panel.findViewById(R.id.tile_download_cancel_button).setOnClickListener(new DownloadClickListener(downloader, 0));
                            btOK.setOnClickListener(new DownloadClickListener(downloader, 1));
                            return;
                        }
                        return;
                    }
                    // Reached when the event had no content or had already been handled.
                    Log.e("MyTracks", "menuClick = null------");
                    return;
                }
                return;
            case 1:
                // Each fix updates the cached position, time, speed and bearing on the fragment.
                // Location speed is in metres per second and is multiplied by 3.6 for km/h, so 10
                // m/s becomes 36.
                Location location = (Location) obj;
                if (location == null || map.mainActivity == null) {
                    return;
                }
                map.lastLocation = location;
                map.lastLocationTime = location.getTime();
                map.currentLatitude = map.lastLocation.getLatitude();
                map.currentLongitude = map.lastLocation.getLongitude();
                map.currentSpeed = map.lastLocation.getSpeed() * 3.6f;
                map.currentBearing = map.lastLocation.getBearing();
                map.lastLocation.getAltitude();
                // Route distance and max speed are reloaded from preferences on every fix, not
                // computed here.
                map.routeDistance = TrackUtils.getPrefFloat(map.mainActivity, "ROUTE_DISTANCE");
                map.maxSpeed = TrackUtils.getPrefFloat(map.mainActivity, "MAX_SPEED");
                // Without a speed reading, the text shows the pedometer_not_supported string
                // instead of a speed.
                if (map.lastLocation.hasSpeed()) {
                    TextView textView = map.averageSpeedText;
                    float f = map.currentSpeed;
                    boolean isMetric = map.isMetric;
                    textView.setText(TrackUtils.formatSpeed(f, map.distanceUnit, isMetric, false));
                } else {
                    map.averageSpeedText.setText(map.getString(R.string.pedometer_not_supported));
                }
                if (map.locationListener != null) {
                    map.locationListener.onLocationChanged(map.lastLocation);
                }
                MapOverlayManager renderer = map.routeRenderer;
                // Drawing and camera follow both need a renderer and a map; if either is missing,
                // the rest of the update is skipped.
                if (renderer == null || map.googleMap == null) {
                    Log.d("MyTracks", "FMAP, curentRoute = null.");
                    return;
                }
                MainActivity5 mainActivity52 = map.mainActivity;
                long j = mainActivity52.lRouteBeginTime;
                // A point is only added while the begin time is above 0 and lPauseFromTime is 0.
                // The whole pending list is pushed to the polyline each time.
                if (j > 0) {
                    if (mainActivity52.lPauseFromTime == 0) {
                        // a route covers at most one day
                        if (map.lastLocationTime - j < 86400000) {
                            renderer.pendingPoints.add(new LatLng(map.lastLocation.getLatitude(),
                                    map.lastLocation.getLongitude()));
                            Polyline polyline = renderer.polyline;
                            if (polyline != null) {
                                polyline.setPoints(renderer.pendingPoints);
                            }
                        } else {
                            // Once a fix is 86400000 ms or more after the begin time, the fix is
                            // not added; instead the route is saved and message 26 is posted to
                            // uiHandler 2000 ms later.
                            map.saveRoute(true);
                            map.uiHandler.sendEmptyMessageDelayed(26,2000);
                        }
                    }
                }
                GoogleMap googleMap = map.googleMap;
                if (googleMap == null) {
                    return;
                }
                // The camera follows only when alwaysCenter is set, and command 101 clears it when
                // recording starts.
                if (map.alwaysCenter) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(
                            new LatLng(map.currentLatitude, map.currentLongitude)
                    ));
                }
                // With rotation enabled and a bearing present, the bearing is handed to
                // setCameraZoom.
                if (map.rotateByBearing && map.lastLocation.hasBearing()) {
                    map.setCameraZoom(map.currentBearing);
                    return;
                }
                return;
            case 2:
                // The Integer itself is unused. Resetting cameraMoving to false and adding a new
                // MapPreDrawListener makes the map frame be measured again on the next draw.
                Integer num = (Integer) obj;
                map.updateSidePanelWidth();
                map.cameraMoving = false;
                map.mapFrame.getViewTreeObserver().addOnPreDrawListener(new MapPreDrawListener(map));
                map.applyMapTheme();
                if (map.panelOpen) {
                    // If the side panel was open, it slides back in after the layout change.
                    map.slideInView(map.sidePanel);
                    return;
                }
                return;
            case 3:
                // Search text is first tried as a "lat,lng" pair. Exactly two comma-separated
                // parts that both parse as doubles move the camera there and add a saved marker
                // titled with the trimmed query; for example, "48.1, 11.5" gives LatLng(48.1,
                // 11.5).
                String str2 = (String) obj;
                if (str2 != null) {
                    String strTrim = str2.trim();
                    Log.d("MyTracks", "Query: " + strTrim);
                    String[] strArrSplit = strTrim.split(",");
                    if (strArrSplit.length == 2) {
                        // -9999 marks a part that did not parse. Such text, or any count other
                        // than two parts, falls through to the place search below.
                        double d = -9999.0d;
                        String strTrim2 = strArrSplit[0].trim();
                        String strTrim3 = strArrSplit[1].trim();
                        double d2 = -9999.0d;
                        try {
                            d = Double.parseDouble(strTrim2);
                            d2 = Double.parseDouble(strTrim3);
                        } catch (NumberFormatException e2) {
                            Log.d("MyTracks", "can't parse 2 digits", e2);
                        }
                        if (d != -9999.0d && d2 != -9999.0d) {
                            // With no map, a parsed coordinate query is dropped without searching.
                            if (map.googleMap == null) {
                                return;
                            }
                            LatLng latLng = new LatLng(d, d2);
                            map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            MarkerManager.Collection markerManager = map.markerManager;
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.icon(TrackUtils.loadMarkerIcon(map.getContext()));
                            markerOptions.title(strTrim);
                            Marker markerM = markerManager.addMarker(markerOptions);
                            map.overlayManager.saveMarker(markerM, strTrim, 0);
                            return;
                        }
                    }
                    // Place search needs the network; when offline, a snackbar is shown and
                    // nothing else happens.
                    if (!TrackUtils.isNetworkAvailable(map.getContext())) {
                        map.showSnackBar(map.getString(R.string.network_unavailable));
                        return;
                    }
                    MyApplication.logEvent("Action_search_place");
                    Context context2 = map.getContext();
                    // Purchasers and subscribers geocode at once; everyone else is gated by rows
                    // in tGoogleChargePermission.
                    if (TrackUtils.isAdFreePurchased(context2) || TrackUtils.isSubscribed(context2)) {
                        map.geocodeAddress(strTrim);
                        return;
                    }
                    map.routeDatabase.getClass();
                    // A row count of exactly 1 shows a notice whose action button runs the
                    // geocode, so the search waits for that tap; an empty cursor gives -1.
                    Cursor cursorQuery = TrackDatabase.database.query("tGoogleChargePermission",
                            new String[]{"count(*)"}, null, null, null, null, null);
                    int i3 = cursorQuery.moveToNext() ? cursorQuery.getInt(0) : -1;
                    cursorQuery.close();
                    if (i3 == 1) {
                        Snackbar snackBar = Snackbar.make(
                                map.mainActivity.findViewById(R.id.bottomBar),
                                map.getString(R.string.google_charged_notice, 4), Snackbar.LENGTH_LONG);
                        snackBar.setAction(R.string.label_action_upgrade,
                                v -> map.geocodeAddress(strTrim));
                        snackBar.show();
                        return;
                    }
                    map.routeDatabase.getClass();
                    // Otherwise the sum of the number column decides: 0 or less stops silently,
                    // and a positive sum is shown in a notice while the geocode runs at once.
                    Cursor cursorQuery2 = TrackDatabase.database.query("tGoogleChargePermission",
                            new String[]{"sum(number)"}, null, null, null, null, null);
                    int i4 = cursorQuery2.moveToNext() ? cursorQuery2.getInt(0) : -1;
                    cursorQuery2.close();
                    if (i4 <= 0) {
                        return;
                    }
                    map.showSnackBar(map.getString(R.string.google_last_chance, i4));
                    map.geocodeAddress(strTrim);
                    return;
                }
                return;
            default:
                // The save result arrives as a one-shot event holding a Boolean; an already
                // handled event leaves savedResult null, so nothing follows.
                ConsumableEvent consumableEvent2 = (ConsumableEvent) obj;
                Log.d("MyTracks", "route saved, now callback---");
                if (!consumableEvent2.handled) {
                    consumableEvent2.handled = true;
                    savedResult = consumableEvent2.content;
                }
                Boolean bool = (Boolean) savedResult;
                // Only a true result clears the drawn polyline, resets the route and restarts the
                // location service.
                if (bool != null && bool) {
                    map.showSnackBar(map.getString(R.string.recording_saved) + "-");
                    MapOverlayManager renderer2 = map.routeRenderer;
                    if (renderer2 != null) {
                        renderer2.clearPolyline();
                    }
                    map.resetRoute();
                    map.startLocationService();
                    return;
                }
                return;
        }
    }
}
