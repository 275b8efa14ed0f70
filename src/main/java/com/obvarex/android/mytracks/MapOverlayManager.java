package com.obvarex.android.mytracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.j6_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.ui.RotationLayout;
import com.obvarex.android.mytracks.bean.NumberMarkerBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapOverlayManager {
    public final Context context;
    public final r5.g_2 map;
    public final s9.c_2 markerCollection;
    public final s9.e_2 clusterManager;
    public t5.p_2 polyline;
    public ArrayList pendingPoints;
    public ArrayList startMarkers;
    public ArrayList endMarkers;
    public t5.k_2 startMarker;
    public t5.k_2 endMarker;
    public ArrayList trackMarkers;
    public ArrayList trackPoints;
    public long startTime;
    public long endTime;
    public float totalDistance;
    public final String unitMode;
    public String distanceUnit;
    public boolean metric;
    public float scaleRatio = 0.0f;
    public ArrayList startBeans;
    public ArrayList endBeans;
    public final l5.d_2 iconGenerator;
    public final t5.b_2 startIcon;
    public final t5.b_2 endIcon;
    public final t5.b_2 arrowIcon;
    public final t5.b_2 plainIcon;

    public MapOverlayManager(Context context, r5.g_2 map) {
        this.context = context;
        this.map = map;
        markerCollection = null;
        clusterManager = null;
        pendingPoints = new ArrayList();
        unitMode = "1";
        distanceUnit = AppUtils.getSettingString(context, "pref_distance_unit", "1");
        metric = false;
        iconGenerator = new l5.d_2(context);
        startIcon = createIconFromResource(2131231086);
        endIcon = createIconFromResource(2131231106);
        arrowIcon = androidx.core.content.pm.g_2.r(2131230889);
        plainIcon = androidx.core.content.pm.g_2.r(2131230901);
    }

    public MapOverlayManager(Context context, r5.g_2 map,
                             s9.c_2 markerCollection, s9.e_2 clusterManager) {
        this.context = context;
        this.map = map;
        this.markerCollection = markerCollection;
        this.clusterManager = clusterManager;
        pendingPoints = new ArrayList();
        polyline = null;
        trackPoints = null;
        metric = false;
        unitMode = "1";
        distanceUnit = AppUtils.getSettingString(context, "pref_distance_unit", "1");
        iconGenerator = new l5.d_2(context);
        startIcon = createIconFromResource(2131230996);
        endIcon = createIconFromResource(2131231106);
        arrowIcon = androidx.core.content.pm.g_2.r(2131230889);
        plainIcon = androidx.core.content.pm.g_2.r(2131230901);
    }

    public final t5.b_2 createIconFromResource(int resourceId) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(resourceId);
        l5.d_2 generator = iconGenerator;
        RotationLayout rotationLayout = (RotationLayout) generator.q;
        rotationLayout.removeAllViews();
        rotationLayout.addView(iv);
        View textCandidate = rotationLayout.findViewById(2131296343);
        generator.x = textCandidate instanceof TextView ? (TextView) textCandidate : null;
        int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
        ViewGroup container = (ViewGroup) generator.f;
        container.measure(spec, spec);
        int w = container.getMeasuredWidth();
        int h = container.getMeasuredHeight();
        container.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0);
        container.draw(new Canvas(bmp));
        return androidx.core.content.pm.g_2.q(bmp);
    }

    public final void updateEndpointMarkers(LatLng startLatLng, LatLng endLatLng) {
        if (startMarker != null) startMarker.f();
        if (endMarker != null) endMarker.f();
        t5.l_2 startOpts = new t5.l_2();
        startOpts.b(startLatLng);
        startOpts.x = startIcon;
        t5.l_2 endOpts = new t5.l_2();
        endOpts.b(endLatLng);
        endOpts.x = endIcon;
        long duration = endTime - startTime;
        if (duration > 5000) {
            startOpts.f = AppUtils.formatTimestamp(19, startTime);
            endOpts.f = AppUtils.formatTimestamp(19, endTime);
            endOpts.q = AppUtils.formatDistance(totalDistance, distanceUnit, true)
                    + ",  " + AppUtils.formatDuration(duration);
        } else {
            endOpts.f = AppUtils.formatDistance(totalDistance, distanceUnit, true);
        }
        startMarker = map.a(startOpts);
        endMarker = map.a(endOpts);
    }

    public static LatLngBounds boundsOf(ArrayList points) {
        t5.i_2 builder = new t5.i_2();
        if (!points.isEmpty()) {
            for (int i = 0; i < points.size(); i++) {
                LatLng x = (LatLng) points.get(i);
                builder.b(x);
            }
            return builder.a();
        } else
            return null;
    }

    public final void addPoints(List points) {
        pendingPoints.addAll(points);
        if (polyline == null) return;
        polyline.d(pendingPoints);
    }

    public final void drawPolyline(int color, int width) {
        t5.p_2 existing = polyline;
        s9.e_2 cm = clusterManager;
        if (existing != null) {
            pendingPoints = new ArrayList();
            if (cm == null) {
                existing.b();
            } else {
                cm.j(existing);
            }
        }
        t5.q_2 opts = new t5.q_2();
        opts.q = color;
        opts.f = width;
        opts.I = true;
        opts.x = scaleRatio;
        if (cm == null) {
            polyline = map.b(opts);
        } else {
            polyline = cm.m(opts);
        }
    }

    public final void refreshPolyline(r5.g_2 other) {
        if (other != null) {
            polyline.d(pendingPoints);
        }
    }

    public final void resetMarkers() {
        clearPolyline();
        trackPoints = null;
        if (unitMode.equals("1")) {
            if (trackMarkers != null) {
                for (int i = 0; i < trackMarkers.size(); i++) {
                    s9.c_2 cm = markerCollection;
                    if (cm == null) {
                        t5.k_2 m = (t5.k_2) trackMarkers.get(i);
                        m.f();
                    } else {
                        cm.j((t5.k_2) trackMarkers.get(i));
                    }
                }
            }
            trackMarkers = new ArrayList();
        }
        clearEndMarkers();
        clearStartMarkers();
        clearEndpointMarkers();
    }

    public final void clearStartMarkers() {
        if (startMarkers != null) {
            Iterator it = startMarkers.iterator();
            while (it.hasNext()) {
                t5.k_2 m = (t5.k_2) it.next();
                if (m != null) {
                    s9.c_2 cm = markerCollection;
                    if (cm == null) {
                        m.f();
                    } else {
                        cm.j(m);
                    }
                }
            }
        }
        startMarkers = new ArrayList();
    }

    public final void clearPolyline() {
        pendingPoints = new ArrayList();
        t5.p_2 existing = polyline;
        if (existing != null) {
            s9.e_2 cm = clusterManager;
            if (cm == null) {
                existing.b();
            } else {
                cm.j(existing);
            }
            polyline = null;
        }
    }

    public final void clearEndMarkers() {
        if (endMarkers != null) {
            Iterator it = endMarkers.iterator();
            while (it.hasNext()) {
                t5.k_2 m = (t5.k_2) it.next();
                if (m != null) {
                    s9.c_2 cm = markerCollection;
                    if (cm == null) {
                        m.f();
                    } else {
                        cm.j(m);
                    }
                }
            }
        }
        endMarkers = new ArrayList();
    }

    public final void clearEndpointMarkers() {
        if (startMarker != null) startMarker.f();
        if (endMarker != null) endMarker.f();
    }

    public static t5.b_2 viewToBitmapDescriptor(TextView view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, 0);
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return androidx.core.content.pm.g_2.q(bitmap);
    }

    public final void buildTrackMarkers() {
        r5.g_2 current = map;
        if (current != null && trackPoints != null) {
            trackMarkers = new ArrayList();
            ArrayList tp = trackPoints;
            Iterator it = tp.iterator();
            while (it.hasNext()) {
                TrackPoint p = (TrackPoint) it.next();
                float ms = p.speed;
                float dist = p.accuracy;
                long t = p.time;
                LatLng loc = p.latLng;
                float angle = p.altitude;
                t5.l_2 options;
                String title;
                String snippet;
                if (angle < 0.0f) {
                    options = new t5.l_2();
                    options.b(loc);
                    options.x = plainIcon;
                    options.y = 0.5f;
                    options.I = 0.5f;
                    title = AppUtils.formatTimestamp(19, t);
                    options.f = title;
                    snippet = AppUtils.formatDistance(dist, distanceUnit, true)
                            + ",  " + AppUtils.formatDuration(t - startTime)
                            + ",  " + AppUtils.formatSpeed(ms, distanceUnit, metric, true)
                            + AppUtils.formatLatLngDebug(loc);
                    options.q = snippet;
                } else {
                    options = new t5.l_2();
                    options.b(loc);
                    options.x = arrowIcon;
                    options.M = angle % 360.0f;
                    options.y = 0.5f;
                    options.I = 0.5f;
                    title = AppUtils.formatTimestamp(19, t);
                    options.f = title;
                    snippet = AppUtils.formatDistance(dist, distanceUnit, true)
                            + ",  " + AppUtils.formatDuration(t - startTime)
                            + ",  " + AppUtils.formatSpeed(ms, distanceUnit, metric, true)
                            + AppUtils.formatLatLngDebug(loc);
                    options.q = snippet;
                }
                s9.c_2 cm = markerCollection;
                if (cm == null) {
                    trackMarkers.add(map.a(options));
                } else {
                    trackMarkers.add(cm.m(options));
                }
            }
        }
    }

    public final void buildStartMarkers() {
        clearStartMarkers();
        Iterator it = startBeans.iterator();
        while (it.hasNext()) {
            NumberMarkerBean bean = (NumberMarkerBean) it.next();
            double lat = bean.getLatitude();
            double lon = bean.getLongitude();
            t5.l_2 markerOptions = new t5.l_2();
            markerOptions.b = new LatLng(lat, lon);
            int num = bean.getNumber();
            TextView textView = new TextView(context);
            textView.setGravity(17);
            textView.setText(String.valueOf(num));
            textView.setTextColor(-1);
            textView.setTextSize(2, 11.0f);
            textView.setTypeface(Typeface.defaultFromStyle(1));
            textView.setBackgroundResource(2131230956);
            markerOptions.x = viewToBitmapDescriptor(textView);
            markerOptions.f = bean.getTitle();
            markerOptions.q = bean.getSnippet() + AppUtils.formatCoordinatesDebug(lat, lon);
            s9.c_2 cm = markerCollection;
            if (cm == null) {
                startMarkers.add(map.a(markerOptions));
            } else {
                startMarkers.add(cm.m(markerOptions));
            }
        }
    }

    public final void buildEndMarkers() {
        clearEndMarkers();
        Iterator it = endBeans.iterator();
        while (it.hasNext()) {
            NumberMarkerBean bean = (NumberMarkerBean) it.next();
            double lat = bean.getLatitude();
            double lon = bean.getLongitude();
            long time = bean.getMakeTime();
            t5.l_2 markerOptions = new t5.l_2();
            markerOptions.b = new LatLng(lat, lon);
            int num = bean.getNumber();
            TextView textView = new TextView(context);
            textView.setText(String.valueOf(num));
            textView.setGravity(17);
            textView.setTextColor(-1);
            textView.setTypeface(Typeface.defaultFromStyle(1));
            textView.setTextSize(2, 12.0f);
            textView.setBackgroundResource(2131231271);
            markerOptions.x = viewToBitmapDescriptor(textView);
            markerOptions.f = AppUtils.formatTimestamp(19, time);
            markerOptions.q = bean.getSnippet() + AppUtils.formatCoordinatesDebug(lat, lon);
            s9.c_2 cm = markerCollection;
            if (cm == null) {
                endMarkers.add(map.a(markerOptions));
            } else {
                endMarkers.add(cm.m(markerOptions));
            }
        }
    }

    public final void zoomToBounds(r5.g_2 gmap, int width, int height) {
        if (gmap != null) {
            if (pendingPoints.size() >= 2) {
                LatLngBounds b = boundsOf(pendingPoints);
                if (b != null) {
                    int min = Math.min(width, height);
                    int pad = min / 10;
                    gmap.d(sc.g_2.M(b, width, height - pad, pad));
                }
            }
        }
    }

    public final void zoomToTrack(r5.g_2 gmap, int width, int height, boolean includeEndpoints) {
        if (gmap != null) {
            polyline.d(pendingPoints);
            if (pendingPoints.size() >= 2) {
                if (includeEndpoints) {
                    LatLng start = (LatLng) pendingPoints.get(0);
                    LatLng end = (LatLng) f9.d_2.e(pendingPoints, 1);
                    updateEndpointMarkers(start, end);
                }
                LatLngBounds b = boundsOf(pendingPoints);
                if (b != null) {
                    int min = Math.min(width, height);
                    int pad = min / 10;
                    gmap.d(sc.g_2.M(b, width, height - pad, pad));
                }
            }
        }
    }

    // Sends the new color to the polyline's map delegate
    public final void setColor(int color) {
        t5.p_2 p = this.polyline;
        if (p != null) {
            try {
                j6_2 delegate = (o5.g_2) p.a;
                Parcel parcel = delegate.S();
                parcel.writeInt(color);
                delegate.T(7, parcel);
            } catch (RemoteException e) {
                throw new a3.c_2(e, 9);
            }
        }
    }

    // Sends the new width to the polyline's map delegate
    public final void setWidth(int width) {
        t5.p_2 p = this.polyline;
        if (p != null) {
            try {
                j6_2 delegate = (o5.g_2) p.a;
                Parcel parcel = delegate.S();
                parcel.writeFloat((float) width);
                delegate.T(5, parcel);
            } catch (RemoteException e) {
                throw new a3.c_2(e, 9);
            }
        }
    }
}
