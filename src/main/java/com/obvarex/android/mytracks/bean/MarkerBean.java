/*
 * Represents one point marker on the map as a mutable record: a latitude/longitude pair with a
 * title, detail text, colour, creation time and selection flag, all serialized by fastjson under
 * short keys such as lat and lng. Two constructors build a full marker, one with the selection
 * flag and one without it. A no-argument constructor gives an empty marker with mid 0.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MarkerBean {
    @JSONField(name="mid")
	private long mid;//唯一Id

    /**
     * Both coordinates are doubles stored as given, with no range check, so any value from JSON or
     * from a caller is kept.
     */
    @JSONField(name="lat")
	private double latitude;//纬度

    @JSONField(name="lng")
	private double longitude;//经度

    @JSONField(name="ttl")
	private String title;//名字

    @JSONField(name="snp")
	private String snippet;//详细内容

    @JSONField(name="clr")
	private int color;//颜色

    @JSONField(name="mkt")
	private long makeTime;//建立时间

    public int getColor() {
        return color;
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

    public long getMid() {
        return mid;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This seven-argument form always starts the marker unselected; to start it selected, use the
     * eight-argument constructor or call setSelected.
     */
    public MarkerBean(long mid, double latitude, double longitude, String title, String snippet, int color, long makeTime) {
        this.mid = mid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.snippet = snippet;
        this.color = color;
        this.makeTime = makeTime;
        this.selected = false;
    }

    /**
     * Sets mid to 0 and selected to false, the same as the Java defaults; the coordinates stay 0.0
     * and title and snippet stay null until set.
     */
    public MarkerBean() {
        this.mid = 0;
        this.selected = false;
    }

    /**
     * Declared after the constructors but still an ordinary instance field, which fastjson writes
     * under slt like the others.
     */
    @JSONField(name="slt")
    private boolean selected;//是否被选中

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MarkerBean(long mid, double latitude, double longitude, String title, String snippet, int color, long makeTime, boolean selected) {
        this.mid = mid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.snippet = snippet;
        this.color = color;
        this.makeTime = makeTime;
        this.selected = selected;
    }

}
