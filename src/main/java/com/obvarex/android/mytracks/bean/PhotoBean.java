/*
 * A photo with its MediaStore id, rotation, file path, time taken and position. Only the position
 * can change after construction; the other four values stay as built.
 */
package com.obvarex.android.mytracks.bean;

public class PhotoBean {
    private long id;//MediaStore id
    private int orientation;//旋转角度
    private double latitude;//纬度
    private double longitude;//经度
    private String path;//文件路径
    private long takeTime;//拍摄时间

    public PhotoBean(long id, int orientation, double latitude, double longitude, String path, long takeTime) {
        this.id = id;
        this.orientation = orientation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.path = path;
        this.takeTime = takeTime;
    }

    public long getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPath() {
        return path;
    }

    public long getTakeTime() {
        return takeTime;
    }

    /**
     * Latitude and longitude have setters, so the position can be replaced later without building
     * a new bean.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
