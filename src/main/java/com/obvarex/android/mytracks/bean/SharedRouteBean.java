/*
 * Represents a route as shared to the server and seen by others: owner fields, the same
 * description and statistics fields as MyRouteBean, counters for stars, reviews and shares, a
 * country, the raw points string with a zipped flag, and optional marker and photo lists. fastjson
 * maps it under short keys, and its server route id uses the key srid where MyRouteBean and
 * ReviewBean use sid. The no-argument constructor sets srid to -1. The long constructor fills
 * every field except points, markerList and photoList, which have to be set separately.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SharedRouteBean {
    /**
     * The no-argument constructor sets this to -1 rather than 0, so a bean built that way carries
     * -1 until setSrid or a JSON srid key replaces it.
     */
    @JSONField(name="srid")
    private long srid;//服务器端路线唯一Id

    @JSONField(name="sgid")
    private long sgid;//服务器端唯一Id

    @JSONField(name="aid")
    private String aid;//Android ID

    @JSONField(name="mnm")
    private String myName;//所属用户名

    @JSONField(name="rnm")
    private String routeName;//路线名称

    @JSONField(name="dsc")
    private String routeDesc;//路线备注

    @JSONField(name="rtp")
    private int routeType;//路线类型

    @JSONField(name="bgt")
    private long beginTime;//开始记录时间

    @JSONField(name="edt")
    private long endTime;//结束记录时间

    @JSONField(name="dur")
    private long duration;//行程时长

    @JSONField(name="dis")
    private float distance;//行程总路程

    @JSONField(name="avg")
    private float averageSpeed;//平均速度

    @JSONField(name="max")
    private float maxSpeed;//最大速度

    @JSONField(name="pto")
    private int photos;//照片数量

    /**
     * The JSON key here is sta, while StarsReviewsBean sends the same count under str; the other
     * two counters, rvw and shr, match between the two.
     */
    @JSONField(name="sta")
    private int stars;//路线评价数量

    @JSONField(name="rvw")
    private int reviews;//路线评论数量

    @JSONField(name="shr")
    private int shares;//分享数量

    @JSONField(name="ctr")
    private String country;//国家

    /**
     * Stored as an int; this class never reads or changes the content of points, so any unpacking
     * based on this flag happens in the code that uses it.
     */
    @JSONField(name="zpd")
    private int zipped;//是否经过压缩

    /**
     * Kept as one opaque String whose layout is not parsed here.
     */
    @JSONField(name="pts")
    private String points;//原始点记录

    /**
     * No constructor sets markerList or photoList, so both are null unless their setters run or
     * the JSON has mkl or phl arrays.
     */
    @JSONField(name="mkl")
    private List<MarkerBean> markerList;

    @JSONField(name="phl")
    private List<PhotoBean> photoList;

    @JSONField(name="sht")
    private long shareTime;//分享时间

    @JSONField(name="slt")
    private boolean selected;//是否被选中

    @JSONField(name="clr")
    private int color;//颜色

    @JSONField(name="wth")
    private int width;//线宽

    /**
     * Only srid is set; sgid stays 0 and every string and list stays null.
     */
    public SharedRouteBean() {
        this.srid = -1;
    }

    public String getAid() {
        return aid;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getColor() {
        return color;
    }

    public String getCountry() {
        return country;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMyName() {
        return myName;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public int getPhotos() {
        return photos;
    }

    public String getPoints() {
        return points;
    }

    public int getReviews() {
        return reviews;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getRouteType() {
        return routeType;
    }

    public boolean getSelected() {
        return selected;
    }

    public long getShareTime() {
        return shareTime;
    }

    public int getShares() {
        return shares;
    }

    public long getSrid() {
        return srid;
    }

    public int getStars() {
        return stars;
    }

    public int getWidth() {
        return width;
    }

    public int getZipped() {
        return zipped;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public void setRouteDesc(String routeDesc) {
        this.routeDesc = routeDesc;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZipped(int zipped) {
        this.zipped = zipped;
    }

    public long getSgid() {
        return sgid;
    }

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }

    /**
     * Returns the stored list itself, so edits the caller makes to it change this bean.
     */
    public List<MarkerBean> getMarkerList() {
        return markerList;
    }

    public void setMarkerList(List<MarkerBean> markerList) {
        this.markerList = markerList;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    /**
     * The parameters start with sgid before srid, the reverse of the field order, and put
     * shareTime before country and zipped; swapping the two leading longs still compiles, because
     * both are long.
     */
    public SharedRouteBean(long sgid, long srid, String aid, String myName, String routeName, String routeDesc, int routeType, long beginTime,
                           long endTime, long duration, float distance, float averageSpeed, float maxSpeed, int photos, int stars,
                           int reviews, int shares, long shareTime, String country, int zipped, boolean selected, int color, int width) {
        this.sgid = sgid;
        this.srid = srid;
        this.aid = aid;
        this.myName = myName;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = routeType;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.photos = photos;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
        this.shareTime = shareTime;
        this.country = country;
        this.zipped = zipped;
        this.selected = selected;
        this.color = color;
        this.width = width;
    }
}
