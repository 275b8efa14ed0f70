/*
 * Holds one locally recorded route as a mutable record: its local and server ids, name and notes,
 * begin, end and duration times, distance and speed totals, photo count, display settings and
 * recording options. fastjson serializes it under three-letter keys. The no-argument constructor
 * gives a blank route with lid 0 and selected false, and the twenty-argument constructor fills
 * every field at once. No field is derived from another here: duration and averageSpeed are stored
 * as given and are not computed from the times or the distance.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MyRouteBean {
    @JSONField(name="lid")
    private long lid;//本地唯一Id

    /**
     * The Java field is srid but the JSON key is sid, the same key ReviewBean uses, while
     * SharedRouteBean writes its own srid under srid; code that reads raw JSON must look for the
     * right key.
     */
    @JSONField(name="sid")
    private long srid;//服务器端唯一Id

    /**
     * The selection state is serialized with the route under slt, so it travels in the JSON along
     * with the data.
     */
    @JSONField(name="slt")
    private boolean selected;//是否被选中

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

    /**
     * Stored separately from beginTime and endTime; nothing here keeps duration equal to endTime
     * minus beginTime, so a caller that changes one must update the other.
     */
    @JSONField(name="dur")
    private long duration;//行程时长

    /**
     * distance and both speeds are floats, which hold about seven significant digits; for example,
     * a total of 1234567.8 is kept only as about 1234568.
     */
    @JSONField(name="dis")
    private float distance;//行程总路程

    @JSONField(name="avg")
    private float averageSpeed;//平均速度

    @JSONField(name="max")
    private float maxSpeed;//最大速度

    @JSONField(name="pto")
    private int photos;//照片数量

    @JSONField(name="afq")
    private int arrowFrequency;//箭头显示频率

    @JSONField(name="sts")
    private int speedThreshold;//记录速度阈值

    @JSONField(name="sht")
    private long shareTime;//分享时间

    /**
     * An int rather than a boolean, like markEveryKm; which values mean "on" is decided by the
     * code that reads it.
     */
    @JSONField(name="ams")
    private int autoMarkStop;//是否自动标注停留

    @JSONField(name="mek")
    private int markEveryKm;//每公里自动标注辅助功能

    @JSONField(name="clr")
	private int color;//颜色

    @JSONField(name="wth")
	private int width;//线宽

    /**
     * Only lid and selected are set, to 0 and false; every other number stays 0 and both strings
     * stay null until setters or the JSON fill them.
     */
    public MyRouteBean() {
        this.lid = 0;
        this.selected = false;
    }

    public int getArrowFrequency() {
        return arrowFrequency;
    }

    public int getAutoMarkStop() {
        return autoMarkStop;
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

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLid() {
        return lid;
    }

    public int getMarkEveryKm() {
        return markEveryKm;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public int getPhotos() {
        return photos;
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

    public int getSpeedThreshold() {
        return speedThreshold;
    }

    public long getSrid() {
        return srid;
    }

    public int getWidth() {
        return width;
    }

    public void setArrowFrequency(int arrowFrequency) {
        this.arrowFrequency = arrowFrequency;
    }

    public void setAutoMarkStop(int autoMarkStop) {
        this.autoMarkStop = autoMarkStop;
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

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public void setMarkEveryKm(int markEveryKm) {
        this.markEveryKm = markEveryKm;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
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

    public void setSpeedThreshold(int speedThreshold) {
        this.speedThreshold = speedThreshold;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The parameters are not in field order: selected comes after markEveryKm, and color and width
     * come last, so positional calls must follow this parameter list and not the field list.
     */
    public MyRouteBean(long lid, long srid, String routeName, String routeDesc, int routeType, long beginTime, long endTime, long duration, float distance,
                       float averageSpeed, float maxSpeed, int photos, int arrowFrequency, int speedThreshold, long shareTime, int autoMarkStop,
                       int markEveryKm, boolean selected, int color, int width) {
        this.lid = lid;
        this.srid = srid;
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
        this.arrowFrequency = arrowFrequency;
        this.speedThreshold = speedThreshold;
        this.shareTime = shareTime;
        this.autoMarkStop = autoMarkStop;
        this.markEveryKm = markEveryKm;
        this.selected = selected;
        this.color = color;
        this.width = width;
    }
}
