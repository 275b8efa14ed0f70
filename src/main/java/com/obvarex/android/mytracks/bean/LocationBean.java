/*
 * Holds one location fix under the short JSON keys lat, lng, alt, spd, brg, acc and tm, readable
 * through getters and turned back into an Android Location by toLocation. Values are set only by
 * the full constructor; the empty one leaves every field 0.
 */
package com.obvarex.android.mytracks.bean;

import android.location.Location;

import com.alibaba.fastjson.annotation.JSONField;

public class LocationBean {
    @JSONField(name="lat")
    private double latitude;

    @JSONField(name="lng")
    private double longitude;

    @JSONField(name="alt")
    private double altitude;

    @JSONField(name="spd")
    private float speed;

    @JSONField(name="brg")
    private float bearing;

    @JSONField(name="acc")
    private float accuracy;

    /**
     * Passed straight to Location.setTime, which takes milliseconds since the epoch.
     */
    @JSONField(name="tm")
    private long locationTime;

    public LocationBean() {
    }

    public LocationBean(double latitude, double longitude, double altitude, float speed, float bearing, float accuracy, long locationTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.bearing = bearing;
        this.accuracy = accuracy;
        this.locationTime = locationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public Location toLocation() {
        // The provider name is empty; all seven values are copied across, with nothing checked or
        // converted.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(accuracy);
        location.setTime(locationTime);
        return location;
    }
}
