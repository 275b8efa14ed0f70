package com.obvarex.android.mytracks.bean;

import com.obvarex.android.mytracks.TrackUtils;

// A numbered marker of a route: a pause (number = minutes) or a distance mark (number = distance count)
public class NumberMarkerBean {
    private double latitude;//纬度
    private double longitude;//经度
    private long makeTime;//时间
    private int number;//标记上的数字
    private String snippet;//详细内容

    public NumberMarkerBean(double latitude, double longitude, long makeTime, int number, String snippet) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.makeTime = makeTime;
        this.number = number;
        this.snippet = snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return TrackUtils.formatTimestamp(19, makeTime);
    }

    public String getSnippet() {
        return snippet;
    }
}
