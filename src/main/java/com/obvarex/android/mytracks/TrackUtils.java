/*
 * Static helpers shared across the app. They turn raw meters, km/h and millisecond values into
 * display strings in the unit code the user picked ("1" kilometers, "2" miles, "3" nautical
 * miles). They read and write two preference stores: a private file named for the app, used by the
 * getPref/setPref helpers, and the default settings store, used by the getSetting/setSetting
 * helpers. Trial, purchase and subscription state is derived from millisecond timestamps kept in
 * the private file. Other helpers compute ellipsoid distances and a degree scale for map geometry,
 * restore the map camera, query MediaStore for photos within a time window and check network
 * state, with no state beyond the shared static formatters.
 */
package com.obvarex.android.mytracks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.obvarex.android.mytracks.bean.PhotoBean;

import app.geometry.XmlUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.TopologyException;

/**
 * Holds only static members and is abstract, so it cannot be instantiated directly.
 */
public abstract class TrackUtils {

    /**
     * Buckets a speed by strict upper bounds: below 6 gives 0, below 15 gives 1, below 30 gives 6,
     * below 150 gives 9, and anything else, including NaN since every comparison with NaN is
     * false, gives 11. Example: 14.9 gives 1 while 15.0 gives 6. Each branch logs the speed and
     * chosen index under the MyTracks tag.
     */
    public static int speedToRouteIndex(float speed) {
        int index = 0;

        if (speed < 6.0f) {
            index = 0;
            Log.d("MyTracks", "Avg:" + speed + ", routeIndex:" + index);
        } else if (speed < 15.0f) {
            index = 1;
            Log.d("MyTracks", "Avg:" + speed + ", routeIndex:" + index);
        } else if (speed < 30.0f) {
            index = 6;
            Log.d("MyTracks", "Avg:" + speed + ", routeIndex:" + index);
        } else if (speed < 150.0f) {
            index = 9;
            Log.d("MyTracks", "Avg:" + speed + ", routeIndex:" + index);
        } else {
            index = 11;
            Log.d("MyTracks", "Avg:" + speed + ", routeIndex:" + index);
        }
        return index;
    }

    // Folds activity types 0-22 onto a smaller icon index range; anything else maps to 0.
    public static int mapActivityIcon(int input) {
        // Worked cases: 1 gives 6; 2 to 5 shift up by 6 to 8 to 11; 0 and 6 to 9 pass through
        // unchanged; 10 to 22 shift down by 10 to 0 to 12. Example: 4 gives 10 and 15 gives 5.
        if ((input<0) || (input>22)) return 0;
        if (input==1) return 6;
        if ((input>=2)&&(input<=5)) return (input+6);
        if (input<10) return input;
        return (input-10);
    }

    /**
     * Content URI queried by countPhotosTaken and queryPhotos for images in shared storage.
     */
    public static final Uri externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Packed ARGB ints; the red has alpha 200 of 255 and so is partly transparent, while the blue
     * is opaque.
     */
    public static final int redColor = Color.argb(200, 220, 20, 20);
    public static final int blueColor = Color.argb(255, 58, 115, 226);

    /**
     * Drawable resource ids given as raw integers; loadMarkerIcon decodes entry 0. There are
     * fifteen entries, so valid indices run from 0 to 14, which covers the largest results of
     * speedToRouteIndex (11) and mapActivityIcon (12).
     */
    public static final int[] routeIconResIds = {
            2131231242, 2131230968, 2131230900, 2131231220, 2131230946, 2131230973, 2131230922,
            2131231252, 2131231286, 2131231134, 2131231283, 2131231285, 2131231289, 2131231290, 2131230960};

    /**
     * The pattern yields exactly 19 characters, which is why formatTimestamp treats 19 or more as
     * the full string; Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The "##0" prefix forces at least one integer digit, so 0.5 prints as "0.5" and not ".5".
     * DecimalFormat rounds half-even by default and takes its decimal separator from the default
     * locale, because no locale is given here.
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("##0");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("##0.0");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("##0.00");
    public static final DecimalFormat threeDecimalFormat = new DecimalFormat("##0.000");
    public static final DecimalFormat sixDecimalFormat = new DecimalFormat("##0.000000");
    public static final DecimalFormat speedFormat = new DecimalFormat("##0.0");


    /**
     * Turns a length into degrees at the given point. Both terms are the input times degrees per
     * meter, measured over a 0.1 degree step north and a 0.1 degree step east with SphericalUtil,
     * and the two are averaged. Example: with 100 at the equator both steps are about 11,119.5 m,
     * so the result is 100 × 0.1 / 11,119.5 ≈ 0.000899.
     */
    public static double computeDistanceScale(LatLng l0, int pixels) {
        final double latOffset = 0.1;
        final double lngOffset = 0.1;

        LatLng l1 = new LatLng(l0.latitude + latOffset, l0.longitude);
        LatLng l2 = new LatLng(l0.latitude, l0.longitude + lngOffset);
        // On the sphere used by SphericalUtil a 0.1 degree step in latitude has the same length at
        // every latitude away from the poles, so this term barely changes with position.
        double perLat = (pixels * latOffset) / (SphericalUtil.computeDistanceBetween(l0, l1));
        // East-west meters per 0.1 degree shrink with the cosine of latitude, so this term grows
        // away from the equator. At 60° the step is about 5,560 m, doubling this term.
        double perLng = (pixels * lngOffset) / (SphericalUtil.computeDistanceBetween(l0, l2));

        // Averaging the two directions gives one scalar for both axes. Example: 100 at 60° gives
        // (0.000899 + 0.001799) / 2 ≈ 0.00135.
        return (perLng + perLat) / 2.0;
    }

    // True when a buffer around the given points can be built at the scaled width.
    public static boolean isWithinRoute(int width, List points) {
        // A null or empty list returns false before any geometry is built.
        if (points != null && !points.isEmpty()) {
            // The scale is taken at the first point only, so one degree width applies along the
            // whole line.
            double scale = computeDistanceScale((LatLng) points.get(0), width);
            Coordinate[] coordinates = new Coordinate[points.size()];
            int index = 0;
            // The raw list is cast element by element, so every element must be a LatLng or the
            // loop throws ClassCastException.
            for (LatLng point : (List<LatLng>) points) {
                // JTS coordinates are x,y, so longitude goes first and latitude second.
                coordinates[index] = new Coordinate(point.longitude, point.latitude);
                index++;
            }
            Geometry geometry = new GeometryFactory().createLineString(coordinates);
            try {
                // Only the non-null check is made; the shape or area of the buffer is never
                // examined.
                if (geometry.buffer(scale) != null) {
                    return true;
                }
            } catch (TopologyException | OutOfMemoryError e) {
                // geometry failures count as no buffer
            }
        }
        return false;
    }

    /**
     * Decodes the first icon resource at the density of the context's resources and wraps it as a
     * map marker icon.
     */
    public static BitmapDescriptor loadMarkerIcon(Context context) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), TrackUtils.routeIconResIds[0]);
        return BitmapDescriptorFactory.fromBitmap(image);
    }

    /**
     * Reads from the private preference file shared by every getPref/setPref helper here. A
     * missing key yields 0, and a key stored with another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static float getPrefFloat(Context c, String keyName) {
        SharedPreferences prefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        return prefs.getFloat(keyName, 0f);
    }

    /**
     * Unlike the other setters, the value comes first. apply() updates the in-memory map at once
     * and writes to disk in the background, so a following get sees the new value immediately.
     */
    public static void setPrefFloat(float value, Context c, String keyName) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(keyName, value);
        editor.apply();
    }

    /**
     * Same private file as getPrefFloat; the caller's default is returned when the key is absent.
     */
    public static int getPrefInt(Context c, String keyName, int defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        return prefs.getInt(keyName, defaultValue);
    }

    public static void setPrefInt(Context c, String keyName, int value) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(keyName, value);
        editor.apply
                ();
    }

    /**
     * Holds the millisecond timestamps read by the install-time, purchase and subscription checks
     * further down.
     */
    public static long getPrefLong(Context c, String keyName, long defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        return prefs.getLong(keyName, defaultValue);
    }

    public static void setPrefLong(Context c, String keyName, long value) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(keyName, value);
        editor.apply();
    }

    public static boolean getPrefBoolean(Context c, String keyName, boolean defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean(keyName, defaultValue);
    }

    public static void setPrefBoolean(Context c, String keyName, boolean value) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(keyName, value);
        editor.apply();
    }

    /**
     * A null default is allowed and is returned as is when the key is absent.
     */
    public static String getPrefString(Context c, String keyName, String defaultValue) {
        SharedPreferences prefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        return prefs.getString(keyName, defaultValue);
    }

    /**
     * Passing null through putString removes the key from the file.
     */
    public static void setPrefString(Context c, String keyName, String value) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, value);
        editor.apply();
    }

    /**
     * Unlike the getPref helpers, this reads the default preference store used by androidx
     * preference screens; keys such as pref_distance_unit, pref_weight_for_calorie and the pace
     * switches are read through here.
     */
    public static String getSettingString(Context c, String keyName, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString(keyName, defaultValue);
    }

    public static void setSettingString(Context c, String keyName, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(keyName, value);
        editor.apply();
    }

    public static boolean getSettingBoolean(Context c, String keyName, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getBoolean(keyName, defaultValue);
    }

    public static void setSettingBoolean(Context c, String keyName, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(keyName, value);
        editor.apply();
    }

    //unit: "1":km, "2":miles, "3": NM
    public static String getDistanceUnitName(float input, Context c, String unit) {
        // Picks the short unit name by size. Below 1609.34 m (one mile) with
        // MyApplication.yardsAndMiles set it gives yds, otherwise mi. Code "3" always gives nm.
        // Any other code gives m below 1000 and km from 1000 on. The name is passed as the format
        // argument of the config_distance_unit string resource, and a null unit throws
        // NullPointerException from the string switch.
        String unitENStr = "";
        switch (unit) {
            case "2":
                if ((input < 1609.34f) && MyApplication.yardsAndMiles) unitENStr = "yds";
                else unitENStr = "mi";
                break;
            case "3":
                unitENStr = "nm";
                break;
            default:
                if (input < 1000) unitENStr = "m";
                else unitENStr = "km";
                break;
        }
        return c.getString(R.string.config_distance_unit, unitENStr);
    }

    //unit: "1":km, "2":miles, "3": NM
    public static String formatDistanceNumber(String unit, float input) {
        // Always converts meters to the large unit with two decimals, never to m or yds. Example:
        // 2500 m with unit "2" is 2.5 × 0.621371 = 1.553, shown as 1.55.
        switch (unit) {
            case "2":
                return twoDecimalFormat.format(input / 1000.0f * 0.621371f);
            case "3":
                return twoDecimalFormat.format(input / 1000.0f * 0.5399568f);
            default:
                return twoDecimalFormat.format(input / 1000.0f);
        }
    }

    /**
     * The calibration offset is added only for altitudes inside a recorded segment, and before any
     * unit conversion. Unit "2" converts to feet, and any other code stays in meters, rounded to
     * whole numbers. Example: 100 m with a calibration of 5 and unit "2" gives 105 × 3.28084 =
     * 344.49, shown as 344 ft.
     */
    public static String formatAltitude(float input, String unit, boolean isContainedInSegment) {
        if (isContainedInSegment) {
            input = input + (float) MyApplication.altitudeCalibration;
        }
        if ("2".equals(unit)) {
            return integerFormat.format(input * 3.28084f) + " ft";
        } else {
            return integerFormat.format(input) + " m";
        }
    }

    /**
     * Precision falls as the distance grows, with thresholds at 1, 10 and 10 of each unit, so
     * short values keep more digits. needUnit only decides whether a symbol such as " km" is
     * appended, except for nautical miles, where it also changes precision.
     */
    public static String formatDistance(float input, String unit, boolean needUnit) {
        switch (unit) {
            case "2":
                // Example in miles: 1000 m with yardsAndMiles gives 1093.6, shown as 1094 yds;
                // 5000 m gives 3.106855, shown as 3.11 mi; 20000 m gives 12.427, shown as 12.4 mi.
                if (input < 1609.34f) {
                    if (MyApplication.yardsAndMiles) {
                        return needUnit ? integerFormat.format(1.0936133f * input) + " yds" : integerFormat.format(1.0936133f * input);
                    } else {
                        float inputInMi = input / 1000.0f * 0.621371f;
                        return needUnit ? twoDecimalFormat.format(inputInMi) + " mi" : twoDecimalFormat.format(inputInMi);
                    }
                } else if (input < 16093.4f) {
                    float inputInMi = input / 1000.0f * 0.621371f;
                    return needUnit ? twoDecimalFormat.format(inputInMi) + " mi" : twoDecimalFormat.format(inputInMi);
                } else {
                    float inputInMi = input / 1000.0f * 0.621371f;
                    return needUnit ? oneDecimalFormat.format(inputInMi) + " mi" : oneDecimalFormat.format(inputInMi);
                }
            case "3":
                float inputInNm = input / 1000.0f * 0.5399568f;
                // Without a unit the nautical value always has one decimal. With a unit it has two
                // decimals below 18520 m (10 nm) and one from there on. Example: 5000 m gives
                // 2.6998, shown as "2.7" bare or "2.70 nm".
                if (!needUnit) return oneDecimalFormat.format(inputInNm);
                if (input < 18520) {
                    return twoDecimalFormat.format(inputInNm) + " nm";
                } else {
                    return oneDecimalFormat.format(inputInNm) + " nm";
                }
            default:
                if (input < 1000) {
                    return needUnit ? integerFormat.format(input) + " m" : integerFormat.format(input);
                } else if (input < 10000) {
                    float inputInKm = input / 1000.0f;
                    return needUnit ? twoDecimalFormat.format(inputInKm) + " km" : twoDecimalFormat.format(inputInKm);
                } else {
                    float inputInKm = input / 1000.0f;
                    return needUnit ? oneDecimalFormat.format(inputInKm) + " km" : oneDecimalFormat.format(inputInKm);
                }
        }
    }

    /**
     * inputInMeter: distance in meter.
     * inputUnit: 1 -> km, 2 -> miles, 3 -> nautical miles.
     * */
    public static String formatDistance(float inputInMeter, Context c, String inputUnit) {
        // Overload that spells units out: "miles" instead of "mi", and nm, meters and kilometers
        // come from string resources. The meter and kilometer resources are appended with no
        // space, so any spacing must come from the resource text. Thresholds match the needUnit
        // overload, but nautical miles keep two decimals below 18520 m either way.
        switch (inputUnit) {
            case "2":
                if (inputInMeter<1609.34f) {
                    if (MyApplication.yardsAndMiles) return (integerFormat.format(1.0936133f * inputInMeter) + " yds");
                    return (twoDecimalFormat.format(inputInMeter / 1000.0f * 0.621371f) + " miles");
                } else if (inputInMeter<16093.4f) {
                    return (twoDecimalFormat.format(inputInMeter / 1000.0f * 0.621371f) + " miles");
                } else {
                    return (oneDecimalFormat.format(inputInMeter / 1000.0f * 0.621371f) + " miles");
                }
            case "3":
                if (inputInMeter< 18520) {
                    return (twoDecimalFormat.format(inputInMeter / 1000.0f * 0.5399568f) + " " + c.getString(R.string.nm));
                } else {
                    return (oneDecimalFormat.format(inputInMeter / 1000.0f * 0.5399568f) + " " + c.getString(R.string.nm));
                }
            default:
                if (inputInMeter<1000) {
                    return (integerFormat.format(inputInMeter) + c.getString(R.string.meters));
                } else if (inputInMeter<10000) {
                    return (twoDecimalFormat.format(inputInMeter / 1000.0f) + c.getString(R.string.kilometers));
                } else {
                    return (oneDecimalFormat.format(inputInMeter / 1000.0f) + c.getString(R.string.kilometers));
                }
        }
    }

    /**
     * setting "1": km/h, or pace per km.
     * setting "2": mph, or pace per mile.
     * setting "3": kn.
     * The unit is only appended when needUnit is set.
     * */
    //rawValue in km/h
    public static String formatSpeed(float rawValue, String setting, boolean isPaceMode, boolean needUnit) {
        // The km/h input is scaled by the unit factor and then shown either as a pace or as a
        // speed. For speed, precision falls as the value rises: below 0.1 shows 0, below 10 two
        // decimals, below 100 one, and above that whole numbers. The early "-" returns carry no
        // unit. Example: 12 km/h with setting "2" is 7.456, shown as 7.46 mph. In pace mode it
        // becomes 3600 / 7.456 = 482 s, shown as 8'02".
        String unit = "";
        float multiplier = 1.0f;
        switch (setting) {
            case "2":
                multiplier = 0.621371f;
                if (needUnit) unit = isPaceMode ? " /mi" : " mph";
                break;
            case "3":
                multiplier = 0.5399568f;
                if (needUnit) unit = " kn";
                break;
            default:
                multiplier = 1.0f;
                if (needUnit) unit = isPaceMode ? " /km" : " km/h";
                break;
        }
        float rawValueConverted = rawValue*multiplier;
        String returnedStr = "-";
        if (isPaceMode) {
            // In pace mode a converted speed below 2 is shown as "-", which rules out paces longer
            // than 30 minutes per unit.
            if (rawValueConverted<2.0f) return returnedStr;
            returnedStr = formatPaceMinutes(rawValueConverted);
        } else {
            if (rawValueConverted<0) return returnedStr;
            if (rawValueConverted<0.1f) returnedStr = "0";
            else if (rawValueConverted<10) returnedStr = twoDecimalFormat.format(rawValueConverted);
            else if (rawValueConverted<100) returnedStr = oneDecimalFormat.format(rawValueConverted);
            else returnedStr = integerFormat.format(rawValueConverted);
        }
        return returnedStr + unit;
    }

    //rawValue in km/h
    public static String formatPaceWithUnit(float rawValue, String setting, boolean isPaceMode, boolean decimalMinute) {
        // Same conversion and speed branch as formatSpeed, but the unit is always appended unless
        // one of the early "-" returns is taken. In pace mode decimalMinute selects the 8'02"
        // style of formatPaceMinutes; otherwise the same pace is written with a colon, as 8:02.
        String unit = "";
        float multiplier = 1.0f;
        switch (setting) {
            case "2":
                multiplier = 0.621371f;
                unit = isPaceMode ? " /mi" : " mph";
                break;
            case "3":
                multiplier = 0.5399568f;
                unit = " kn";
                break;
            default:
                multiplier = 1.0f;
                unit = isPaceMode ? " /km" : " km/h";
                break;
        }
        float rawValueConverted = rawValue*multiplier;
        String returnedStr = "0";
        if (isPaceMode) {
            if (rawValueConverted<2.0f) return "-";
            if (decimalMinute) {
                returnedStr = formatPaceMinutes(rawValueConverted);
            } else {
                if (rawValueConverted < 1f) {
                    returnedStr = "-:-";
                } else {
                    // Whole seconds per unit distance: 3600 seconds per hour divided by units per
                    // hour, truncated. Example: 10 km/h gives 360 s, written as 6:00, with seconds
                    // below 10 zero-padded.
                    int fullMinutes = (int) (3600f / rawValueConverted);
                    int minutes = fullMinutes / 60;
                    int seconds = fullMinutes % 60;
                    returnedStr = (minutes + ":" + (seconds < 10 ? "0" + seconds : seconds));
                }
            }
        } else {
            if (rawValueConverted<0) return "-";
            if (rawValueConverted<0.1f) returnedStr = "0";
            else if (rawValueConverted<10) returnedStr = twoDecimalFormat.format(rawValueConverted);
            else if (rawValueConverted<100) returnedStr = oneDecimalFormat.format(rawValueConverted);
            else returnedStr = integerFormat.format(rawValueConverted);
        }
        return returnedStr + unit;
    }

    /**
     * Only activity types 10, 11 and 12 can show pace, each through its own default-store switch
     * that defaults to on; every other type returns false without reading any setting.
     */
    public static boolean isPaceEnabled(Context context, int activityType) {
        switch (activityType) {
            case 10:
                return TrackUtils.getSettingBoolean(context, "pref_hiking_pace", true);
            case 11:
                return TrackUtils.getSettingBoolean(context, "pref_running_pace", true);
            case 12:
                return TrackUtils.getSettingBoolean(context, "pref_rowing_pace", true);
        }
        return false;
    }

    /**
     * Parses digits with an optional '-' and '.', e.g. "-12.34".
     */
    public static double parseDecimal(String data) {
        // Walks the characters once. Digits before the first '.' build the integer part by
        // multiplying by 10 and adding, and digits after it add digit / 10^k. A '-' anywhere marks
        // the whole result negative. Input is expected to hold only digits, '-' and '.'; no other
        // character is filtered. An empty string gives 0.0. Example: "-12.34" gives 12 plus 0.3
        // and 0.04, so -12.34.
        double result = 0.0;
        double highPart = 0;
        boolean isDivided = false;
        double divider = 1.0;
        boolean isNegative = false;

        for (int i = 0; i < data.length(); i++) {
            char thisChar = data.charAt(i);
            if (thisChar == '-') {
                isNegative=true;
            } else if (thisChar == '.') {
                isDivided = true;
            } else {
                // Subtracting 48, the character code of '0', turns an ASCII digit into its value.
                int thisPart = ((int)thisChar-48);
                if (!isDivided) {
                    highPart *= 10;
                    highPart += thisPart;
                } else {
                    divider *= 10;
                    result += ((double)thisPart)/divider;
                }
            }
        }

        result += highPart;
        return isNegative?(-1)*result:result;
    }

    /**
     * Reads the last camera position from the private preference file. The -9999 default marks a
     * latitude that was never saved; every real latitude lies above it, so the camera only moves
     * when one was stored. Zoom falls back to 15, and a null map leaves nothing to move.
     */
    public static void restoreMapCamera(Context c, GoogleMap mMap) {
        SharedPreferences settings = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        float mapZoom = settings.getFloat("PREF_LAST_ZOOM", 15f);
        float mapLat = settings.getFloat("PREF_LAST_LATITUDE", (float) -9999.);
        float mapLng = settings.getFloat("PREF_LAST_LONGITUDE", (float) -9999.);
        if ((mMap!=null)&&(mapLat>-9999f)) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapLat, mapLng), mapZoom));
        }
    }

    /**
     * Puts the group indicator near the trailing edge, from 35 dp to 10 dp short of the screen
     * width. Each dp value becomes pixels by multiplying with the density and adding 0.5 before
     * truncating, so it rounds. Example: 1080 px wide at density 3 gives bounds 975 to 1050.
     */
    public static void setIndicatorPosition(FragmentActivity context, ExpandableListView expandableListView) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int startWidth = width - (int) (35*context.getResources().getDisplayMetrics().density + 0.5f);
        int endWidth = width - (int) (10*context.getResources().getDisplayMetrics().density + 0.5f);
        expandableListView.setIndicatorBoundsRelative(startWidth, endWidth);
    }

    /**
     * Writes both fixes in one editor and applies them together. Coordinates are narrowed to
     * float, which keeps roughly seven significant digits, on the order of a meter at longitudes
     * near 100°. Both locations must be non-null.
     */
    public static void saveCurrentPositions(Context c, Location gpsLoc, Location overTheAirLoc) {
        SharedPreferences mPrefs = c.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mPrefs.edit();
        // The GPS fix time in epoch milliseconds is stored under this key.
        ed.putLong("ROUTE_REVIEW_DAYS", gpsLoc.getTime());
        ed.putFloat(("CURRENT_POSITION_LATITUDE"), (float) gpsLoc.getLatitude());
        ed.putFloat(("CURRENT_POSITION_LONGITUDE"), (float) gpsLoc.getLongitude());
        ed.putFloat(("CURRENT_POSITION_LATITUDE_AO"), (float) overTheAirLoc.getLatitude());
        ed.putFloat(("CURRENT_POSITION_LONGITUDE_AO"), (float) overTheAirLoc.getLongitude());
        ed.apply();
    }


    /**
     * True inside the window after APP_INSTALL_TIME; after that, only an active subscription
     * counts, and an ad-free purchase alone does not. A missing install time reads as 0, which
     * puts the window far in the past.
     */
    public static boolean isWithinTrialPeriod(Context c) {
        long installTime = TrackUtils.getPrefLong(c, "APP_INSTALL_TIME", 0);
        long currentMS = System.currentTimeMillis();
        if (currentMS <= installTime+864000000L) return true; //10 days
        return isSubscribed(c);
    }

    // True once seven days have passed since install without any purchase or subscription.
    public static boolean isFreeTrialExpired(Context c) {
        // A missing install time reads as 0, so the trial counts as expired at once for anyone
        // without a purchase or subscription.
        if (!isAdFreePurchased(c) && !isSubscribed(c)) {
            long installTime = TrackUtils.getPrefLong(c, "APP_INSTALL_TIME", 0L);
            if (System.currentTimeMillis() >= installTime + 604800000L) return true; //7 days
        }
        return false;
    }

    /**
     * Spends one unit of the pref_feature_permissions counter, but not within the install window
     * and not for subscribers.
     */
    public static void decrementFeaturePermissions(Context context) {
        long installTime = TrackUtils.getPrefLong(context, "APP_INSTALL_TIME", 0L);
        long currentMS = System.currentTimeMillis();
        if (currentMS <= installTime+864000000L) return; //10 days
        if (!isSubscribed(context)) {
            int count = TrackUtils.getPrefInt(context, "pref_feature_permissions", 0);
            // The counter is only decremented while positive, so it never goes below 0.
            if (count>0) {
                --count;
                TrackUtils.setPrefInt(context, "pref_feature_permissions", count);
            }
        }
    }

    /**
     * The stored purchase time works as a flag: any value above one hour in milliseconds
     * (3,600,000) counts as purchased, so the default 0 means not purchased.
     */
    public static boolean isAdFreePurchased(Context c) {
        long time = getPrefLong(c, "PREF_TIME_PAID_NOADS_SERVICE", 0L);
        return time > 60 * 60 * 1000L;
    }

    public static boolean hasAdFreeAccess(Context c) {
        return isAdFreePurchased(c) || isSubscribed(c);
    }

    /**
     * The plan that ends last decides: the latest of the three expiry timestamps is compared with
     * the current clock. If all three are absent the latest is 0, which gives false. Example: a
     * monthly deadline in the future with the others at 0 gives true until that moment.
     */
    public static boolean isSubscribed(Context c) {
        long annualExpiry = getPrefLong(c, "pref_annual_feature_permission_expiry_time", 0L);
        long yearlyDeadline = getPrefLong(c, "PREF_DEADLINE_ADVANCED_SUBS_YEARLY", 0L);
        long monthlyDeadline = getPrefLong(c, "PREF_DEADLINE_ADVANCED_SUBS_MONTHLY", 0L);
        long latestExpiry = Math.max(Math.max(annualExpiry, yearlyDeadline), monthlyDeadline);
        return System.currentTimeMillis() < latestExpiry;
    }

    /**
     * Returns a line that begins with a newline, so it can follow existing text, or an empty
     * string when MyApplication.latLngAllowed is false. Six decimals resolve about 0.11 m of
     * latitude.
     */
    public static String formatCoordinatesDebug(double lat, double lng) {
        return MyApplication.latLngAllowed ?
                ("\nlat/lng: " + sixDecimalFormat.format(lat) + ", " + sixDecimalFormat.format(lng))
                :
                "";
    }

    public static String formatLatLngDebug(LatLng ll) {
        return MyApplication.latLngAllowed ?
                ("\nlat/lng: " + sixDecimalFormat.format(ll.latitude) + ", " + sixDecimalFormat.format(ll.longitude))
                :
                "";
    }

    /**
     * Maps the default locale's language to a supported code, and any unlisted language falls back
     * to en. Chinese yields cn only for a locale equal to Locale.CHINA; any zh locale differing
     * from it in region, script or variant yields tw.
     */
    public static String getAppLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        switch (language) {
            case "en" : return "en"; //English
            case "de" : return "de"; //German
            case "es" : return "es"; //Spanish
            case "ru" : return "ru"; //Russian
            case "ja" : return "ja"; //Japanese
            case "ko" : return "ko"; //Korean
            case "pt" : return "pt"; //Portuguese
            case "zh" : if (Locale.CHINA.equals(locale)) return "cn"; //China
                        return "tw"; //Taiwan
        }
        return "en";
    }

    /**
     * A missing ConnectivityManager is handled by isNetworkConnected, which returns false for
     * null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       return isNetworkConnected(cm);
    }

    /**
     * Requires an active network on one of the listed transports that both claims internet access
     * and has been validated by the system. A network whose connectivity has not been validated,
     * such as one behind an unpassed captive portal, therefore counts as unavailable.
     */
    public static boolean isNetworkConnected(ConnectivityManager cm) {
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network==null) return false;
        NetworkCapabilities activeNetwork = cm.getNetworkCapabilities(network);
       return  activeNetwork != null // connected to the internet
       && (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
       || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
       || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
       || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
       || activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
       && activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
       && activeNetwork.hasCapability( NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Reads ANDROID_ID from Settings.Secure, then keeps the first 16 characters in upper case; the
     * zero padding keeps substring from failing for a shorter id. If the lookup returns null, the
     * concatenation spells "null", giving NULL000000000000.
     */
    public static String getDeviceIdHex(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String androidId = Settings.Secure.getString(contentResolver, "android_id");
        String welder = androidId + "0000000000000000"; //pad to at least 16 characters
        return welder.substring(0, 16).toUpperCase(Locale.US);
    }

    /**
     * Activity type 20 uses nautical miles while pref_boat_nm is on, which is the default. Every
     * other type, and type 20 with that switch off, uses pref_distance_unit, defaulting to "1".
     */
    public static String getDistanceUnit(Context c, int activityType) {
        return activityType ==20 && TrackUtils.getSettingBoolean(c, "pref_boat_nm", true)
                ? "3"
                : TrackUtils.getSettingString(c, "pref_distance_unit", "1");
    }

    /**
     * Trims, then replaces both quote characters with a backtick and both line-break characters
     * with a space, so the result has no quotes or line breaks. Only the trim changes the length.
     * Example: ' a "b"' becomes 'a `b`', and "x\ny" becomes "x y".
     */
    public static String sanitizeForExport(String input) {
        String s1 = input.trim();
        String s2 = s1.replace('\'', '`');
        String s3 = s2.replace('\"', '`');
        String s4 = s3.replace('\n', ' ');
        return s4.replace('\r', ' ');
    }

    /**
     * Null, empty or unparsable text returns defaultValue. That includes surrounding spaces and
     * values outside the int range, so " 5" gives the default while "+5" parses to 5.
     */
    public static int parseIntOrDefault(int defaultValue, @Nullable String input) {
        int output = defaultValue;
        if (input!=null&&!input.isEmpty()) {
            try {
                output = Integer.parseInt(input);
            } catch (NumberFormatException ignored) {
            }
        }
        return output;
    }

    /**
     * month is 1-based here and converted to the 0-based month of Calendar; the result is local
     * midnight in the default time zone. Calendar is lenient, so day 32 rolls into the next month.
     */
    public static long getDayStartMillis(int year, int month, int day) {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(year, month - 1, day, 0, 0, 0);
        // set(year, month, day, h, m, s) leaves the milliseconds of the current time in place, so
        // they are cleared here to land exactly on midnight.
        calendarStart.set(Calendar.MILLISECOND, 0);
        return calendarStart.getTimeInMillis();
    }

    /**
     * Increments the week part of a "year-week" string and zero-pads results below 10. Example:
     * "<year>-09" gives "<year>-10"; "<year>-52" gives "<year>-53", because the year is never
     * touched. Strings without exactly one '-' come back unchanged, and so does a non-numeric
     * week, after logging.
     */
    public static String addOneToWeek(String yearWeek) {
        try {
            String[] yw = yearWeek.split("-");
            if (yw.length == 2) {
                int x = Integer.parseInt(yw[1]) + 1;
                return yw[0] + (x < 10 ? "-0" : "-") + x;
            }
            else return yearWeek;
        } catch (NumberFormatException nfe) {
            Log.e("MyTracks", "getWeekPlus1:NumberFormatException:", nfe);
            return yearWeek;
        }
    }

    /**
     * Calendar clamps to the last day of a shorter month, so the 31st plus one month lands on the
     * 30th or on the last day of February; local time zone.
     */
    public static long addOneMonth(long fromMS) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fromMS);
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * A 29 February start becomes 28 February of the next year through the same clamping.
     */
    public static long addOneYear(long fromMS) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fromMS);
        c.add(Calendar.YEAR, 1);
        return c.getTimeInMillis();
    }

    /**
     * Weight is stored as a string setting; the default "0" or any unparsable text gives 0.
     */
    public static int getCalorieWeight(MyAppCompatActivity appCompatActivity) {
        String weightKG = TrackUtils.getSettingString(appCompatActivity, "pref_weight_for_calorie", "0");
        try {
            return Integer.parseInt(weightKG);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Formats in the default time zone and keeps the first n characters; n of 0 or less, or 19 and
     * more, returns the full 19-character string. Example: 10 keeps the date, and 16 stops after
     * the minutes.
     */
    public static String formatTimestamp(int numberOfCharacters, long localMilliSeconds) {
        SimpleDateFormat sdf = TrackUtils.dateTimeFormat;
        if (numberOfCharacters<=0 || numberOfCharacters>=19) {
            return sdf.format(new Date(localMilliSeconds));
        } else {
            return sdf.format(new Date(localMilliSeconds)).substring(0, numberOfCharacters);
        }
    }

    //numberOfCharacterToDisplay should be 11 or more
    public static String formatDateTimeRelative(int numberOfCharactersToDisplay, long startTime, String yesterdayStr, boolean yesterdayFormat) {
        // Timestamp.toString gives local "yyyy-mm-dd hh:mm:ss.f…", with the date in characters 0
        // to 9 and the time from index 11. Below 12 characters, or with yesterdayFormat off, the
        // timestamp is plainly truncated. Otherwise, with 16 characters, today shows "hh:mm",
        // yesterday shows yesterdayStr plus "hh:mm", the same year shows "MM-dd hh:mm" and older
        // times show the full text.
        if ((numberOfCharactersToDisplay<12)||(!yesterdayFormat)) {
            return (new Timestamp(startTime)).toString().substring(0, numberOfCharactersToDisplay);
        } else {
            long currentTime = System.currentTimeMillis();
            String nowDisplay = (new Timestamp(currentTime)).toString().substring(0, numberOfCharactersToDisplay);
            // Yesterday is taken as exactly 24 hours before now; comparing the first 10 characters
            // then compares calendar dates in local time.
            String yesterdayDisplay = (new Timestamp(currentTime - 86400000L)).toString().substring(0, numberOfCharactersToDisplay);
            String startTimeDisplay = (new Timestamp(startTime)).toString().substring(0, numberOfCharactersToDisplay);
            if (nowDisplay.substring(0, 10).equals(startTimeDisplay.substring(0, 10))) return startTimeDisplay.substring(11, numberOfCharactersToDisplay);
            if (yesterdayDisplay.substring(0, 10).equals(startTimeDisplay.substring(0, 10))) return new StringBuilder(yesterdayStr)
                    .append(startTimeDisplay.substring(11, numberOfCharactersToDisplay))
                    .toString();
            // Matching the first five characters ("yyyy-") means the same year, so the year is
            // dropped from the start.
            if (nowDisplay.substring(0, 5).equals(startTimeDisplay.substring(0, 5))) return startTimeDisplay.substring(5, numberOfCharactersToDisplay);
            return startTimeDisplay;
        }
    }

    /**
     * Anything up to one second, including zero and negative values, shows "-". Otherwise the time
     * splits into hours, minutes and seconds, each padded to two digits; hours are not capped at
     * 24 and widen past 99. Example: 3,725,000 ms is 3725 s, 62 min and 1 h, leaving 5 s and 2
     * min, so 01:02:05.
     */
    public static String formatDuration(long millis) {
        if (millis<=1000) {
            return("-");
        }
        long seconds = millis/1000;        //total seconds
        long minutes = seconds/60;         //total minutes
        long hours = minutes/60;           //total hours
        // Each unit is reduced to its remainder only after the next larger total has been taken
        // from it, so the order of these two lines matters.
        seconds = seconds - minutes*60;
        minutes = minutes - hours*60;      //minutes back to count
        String sss = Long.toString(seconds);
        sss = sss.length()<2?"0"+sss:sss;
        String mmm = Long.toString(minutes);
        mmm = mmm.length()<2?"0"+mmm:mmm;
        String hhh = Long.toString(hours);
        hhh = hhh.length()<2?"0"+hhh:hhh;
        return hhh+":"+mmm+":"+sss;
    }

    /**
     * Turns a speed in units per hour into minutes and seconds per unit: 3600 divided by the
     * speed, truncated to whole seconds. Speeds below 1 give "-:-". Example: 5 gives 720 s, shown
     * as 12'00"; 7.456 gives 482 s, shown as 8'02".
     */
    public static String formatPaceMinutes(float rawValue) {
        if (rawValue<1f) return "-:-";
        int fullMinutes = (int) (3600f / rawValue);
        int minutes = fullMinutes / 60;
        int seconds = fullMinutes % 60;
        return minutes<0
                ?
                (seconds+"\"")
                :
                (minutes+"'"+(seconds<10?"0" + seconds:seconds)+"\"");
    }

    // Vincenty's inverse formula on the WGS84 ellipsoid, result in meters.
    public static float calculateDistance( double LatitudeDegree_A, double LongitudeDegree_A,
                                           double LatitudeDegree_B, double LongitudeDegree_B ) {
        // The reduced latitude satisfies tan U = (1 − f) · tan φ, with f the flattening;
        // multiplying by π/180 converts degrees to radians.
        double reducedLatA = Math.atan(Math.tan(LatitudeDegree_A * 0.017453292519943295) * 0.996647189328169);
        double reducedLatB = Math.atan(Math.tan(LatitudeDegree_B * 0.017453292519943295) * 0.996647189328169);
        double cosU1 = Math.cos(reducedLatA);
        double cosU2 = Math.cos(reducedLatB);
        double sinU1 = Math.sin(reducedLatA);
        double sinU2 = Math.sin(reducedLatB);
        double cosU1cosU2 = cosU1 * cosU2;
        double sinU1sinU2 = sinU1 * sinU2;
        // Longitude difference in radians, which is also the first estimate of lambda.
        double lngDiff = 0.017453292519943295 * LongitudeDegree_B - LongitudeDegree_A * 0.017453292519943295;
        int iteration = 0;
        double coefA = 0.0;
        double sigma = 0.0;
        double deltaSigma = 0.0;
        double lambda = lngDiff;
        // Refines lambda, the longitude difference on the auxiliary sphere, at most 20 times. If
        // it has not converged by then, the values from the last round are used rather than
        // reporting a failure.
        while (iteration < 20) {
            double cosLambda = Math.cos(lambda);
            double sinLambda = Math.sin(lambda);
            double termA = cosU2 * sinLambda;
            double termB = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            double sinSigma = Math.sqrt(termB * termB + termA * termA);
            double cosSigma = cosU1cosU2 * cosLambda + sinU1sinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha;
            // Coincident points make sinSigma 0. Alpha is then forced to 0 to avoid dividing by
            // zero, and since deltaSigma and sigma are both 0 the distance comes out as 0 m.
            if (sinSigma == 0.0) {
                sinAlpha = 0.0;
            } else {
                sinAlpha = sinLambda * cosU1cosU2 / sinSigma;
            }
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            double cos2SigmaM;
            // Two points on the equator give cos²α = 0, and cos2σm is then set to 0 instead of
            // dividing by zero.
            if (cosSqAlpha == 0.0) {
                cos2SigmaM = 0.0;
            } else {
                cos2SigmaM = cosSigma - sinU1sinU2 * 2.0 / cosSqAlpha;
            }
            // u² is cos²α times the second eccentricity squared of the ellipsoid.
            double uSquared = 0.006739496756586903 * cosSqAlpha;
            // A and B are the series coefficients of the inverse formula, written in Horner form.
            coefA = (((320.0 - 175.0 * uSquared) * uSquared + -768.0) * uSquared + 4096.0) * (uSquared / 16384.0) + 1.0;
            double coefB = (((74.0 - 47.0 * uSquared) * uSquared + -128.0) * uSquared + 256.0) * (uSquared / 1024.0);
            // C uses the flattening; its second factor is f / 16 times cos²α.
            double coefC = ((4.0 - cosSqAlpha * 3.0) * 0.0033528106718309896 + 4.0) * (0.00020955066698943685 * cosSqAlpha);
            double cos2SigmaMSquared = cos2SigmaM * cos2SigmaM;
            deltaSigma = (((cos2SigmaMSquared * 2.0 + -1.0) * cosSigma - (cos2SigmaMSquared * 4.0 + -3.0) * ((sinSigma * 4.0 * sinSigma + -3.0) * (coefB / 6.0 * cos2SigmaM)))
                    * (coefB / 4.0) + cos2SigmaM) * (coefB * sinSigma);
            double nextLambda = (((2.0 * cos2SigmaM * cos2SigmaM + -1.0) * (coefC * cosSigma) + cos2SigmaM) * (sinSigma * coefC) + sigma)
                    * ((1.0 - coefC) * 0.0033528106718309896 * sinAlpha) + lngDiff;
            // Iteration stops when the relative change is below 1e-12. Points on the same meridian
            // keep lambda at 0, so the ratio is 0/0 = NaN, the test fails and all 20 rounds run;
            // every round gives the same values, so the distance is unaffected.
            if (Math.abs((nextLambda - lambda) / nextLambda) < 1e-12) {
                break;
            }
            iteration++;
            lambda = nextLambda;
        }
        // The distance is b · A · (σ − Δσ), with b the semi-minor axis in meters. Narrowing to
        // float keeps well under a meter of resolution at 1000 km.
        return (float) (6.3567523142E06 * coefA * (sigma - deltaSigma));
    }

    /**
     * Counts MediaStore images whose datetaken, in epoch milliseconds, lies in [earliestPoint,
     * latestPoint). The bounds are written into the selection as numbers, with no selection
     * arguments. A null cursor or any RuntimeException, such as a SecurityException without read
     * permission, gives 0.
     */
    public static int countPhotosTaken(Context context, long earliestPoint, long latestPoint) {
        String selection = " datetaken>= "
                + earliestPoint
                + " and datetaken< "
                + latestPoint
                ;
        // With pref_dcim_in_photo_path on, which is the default, only images in the bucket named
        // Camera count.
        if (getSettingBoolean(context, "pref_dcim_in_photo_path", true)) {
            selection = selection + " and bucket_display_name='Camera' ";
        }
        try {
            // try-with-resources closes the cursor on every path, including the return from inside
            // the block.
            try (Cursor cursor = context.getContentResolver().query(externalImagesUri,
                    new String[] {MediaStore.Images.Media._ID},
                    selection,
                    null,
                    null)) {
                return (null == cursor)
                        ?
                        0
                        :
                        cursor.getCount();
            }
        } catch (RuntimeException e) {
            Log.e("MyTracks", "queryImageCount failed", e);
        }
        return 0;
    }

    /**
     * Same time window and Camera filter as countPhotosTaken, sorted oldest first. Each row
     * becomes a PhotoBean built from the id, orientation, two zeros, the DATA path and the taken
     * time, in that constructor order. Any exception, including a missing column reported by
     * getColumnIndexOrThrow, ends the scan and returns the photos gathered so far.
     */
    public static ArrayList<PhotoBean> queryPhotos(Context context, long earliestPoint, long latestPoint) {
        ArrayList<PhotoBean> photoInfos = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
        };

        String selection = " datetaken>= "
                + earliestPoint
                + " and datetaken< "
                + latestPoint;
        if (getSettingBoolean(context, "pref_dcim_in_photo_path", true)) {
            selection = selection + " and bucket_display_name='Camera' ";
        }

        try {
            try (Cursor cursor = context.getContentResolver().query(externalImagesUri,
                    projection,
                    selection,
                    null,
                    " datetaken ASC")) {

                if (null != cursor) {
                    // Column indexes are resolved once before the loop rather than for each row.
                    int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int dateTakeTColumnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATE_TAKEN);

                    int mediaIDColumnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media._ID);

                    final int orientationColumnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.ORIENTATION);

                    while (cursor.moveToNext()) {
                        PhotoBean photoBean = new PhotoBean(
                                cursor.getLong(mediaIDColumnIndex),
                                cursor.getInt(orientationColumnIndex),
                                0,
                                0,
                                cursor.getString(nameColumnIndex),
                                cursor.getLong(dateTakeTColumnIndex));
                        photoInfos.add(photoBean);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MyTracks","Exception:", e);
        }
        return photoInfos;
    }

    // GPL, KmlReader, KmzExporter, BillingManager: a debug line made of two parts
    public static void logDebugConcat(String first, String second, String tag) {
        // The parts are joined with no separator, so any spacing must already be in first or
        // second.
        Log.d(tag, first + second);
    }

    // a point the importers may keep: latitude and longitude within their ranges
    public static boolean isValidLocation(Location location) {
        // NaN coordinates fail both comparisons and are rejected; the bounds 90 and 180 themselves
        // are accepted.
        return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
    }

    // writes one element line of an exported file: the opening tag(s) in prefix, the text as CDATA, the closing tag(s)
    public static void printPrefixedLine(String text, StringBuilder prefix, String suffix, PrintWriter writer) {
        // prefix is changed in place: the CDATA text and the suffix stay appended after the call,
        // so a builder reused for the next line must be reset by the caller.
        prefix.append(XmlUtils.wrapCdata(text));
        prefix.append(suffix);
        writer.println(prefix.toString());
    }
}
