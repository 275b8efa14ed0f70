/*
 * Carries only the counters of one shared route (stars, reviews and shares) keyed by its server
 * id, as a smaller fastjson record than SharedRouteBean, which has matching counter fields.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class StarsReviewsBean {
    /**
     * The JSON key is sid here, while SharedRouteBean uses srid for its server route id.
     */
    @JSONField(name="sid")
    private long srid;//服务器端路线唯一Id

    /**
     * The key str differs from the sta that SharedRouteBean uses for this count, so when one
     * bean's JSON is parsed as the other, stars is left at 0 while reviews and shares carry over.
     */
    @JSONField(name="str")
    private int stars;//路线评价数量

    @JSONField(name="rvw")
    private int reviews;//路线评论数量

    @JSONField(name="shr")
    private int shares;//分享数量

    public StarsReviewsBean() {
    }

    public int getReviews() {
        return reviews;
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

    public void setReviews(int reviews) {
        this.reviews = reviews;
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

    public StarsReviewsBean(long srid, int stars, int reviews, int shares) {
        this.srid = srid;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
    }
}
