/*
 * Holds one review left on a shared route: the route's server id, the reviewer's identifier and
 * name, the review text, and when it was made. fastjson serializes it under keys that include sid,
 * the same key MyRouteBean uses for its server id.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ReviewBean {
    @JSONField(name="sid")
    private long srid;//服务器端路线唯一Id

    @JSONField(name="aid")
    private String aid;//Android ID

    @JSONField(name="mnm")
    private String myName;//评论者用户名

    @JSONField(name="rvw")
    private String review;//评论内容

    @JSONField(name="mkt")
    private long makeTime;//做评论时间

    public ReviewBean() {
    }

    public String getAid() {
        return aid;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getMyName() {
        return myName;
    }

    public String getReview() {
        return review;
    }

    public long getSrid() {
        return srid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }

    /**
     * The fields are assigned in a different order from the parameters, which changes nothing
     * because each one is a plain copy; the parameter order is srid, aid, myName, review,
     * makeTime.
     */
    public ReviewBean(long srid, String aid, String myName, String review, long makeTime) {
        this.srid = srid;
        this.review = review;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
    }

}
