package com.obvarex.android.mytracks.bean;

import android.location.Location;

public class LocationBean {
    private double latitude;//纬度
    private double longitude;//经度
    private double altitude;//海拔
    private float speed;//速度 m/s
    private float bearing;//方向
    private float accuracy;//精度
    private long locationTime;//定位时间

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

    // Readings stored as negative numbers are missing and stay unset on the Location
    public Location toLocation() {
        Location location = new Location("MyTracks");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(locationTime);
        if (altitude > -999) {
            location.setAltitude(altitude);
        }
        if (speed >= 0) {
            location.setSpeed(speed);
        }
        if (bearing >= 0) {
            location.setBearing(bearing);
        }
        if (accuracy >= 0) {
            location.setAccuracy(accuracy);
        }
        return location;
    }
}
