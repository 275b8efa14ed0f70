/*
 * Records one member of a group (identifier, name within the group, join time and sgid) as a
 * mutable fastjson-mapped record whose keys aid, mnm and mkt match the ones GroupBean uses.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberBean {
    @JSONField(name="aid")
	private String aid;//Android ID

    @JSONField(name="mnm")
	private String myName;//组内用户名

    @JSONField(name="mkt")
    private long makeTime;//加入该组时间

    @JSONField(name="sgid")
    private long sgid;

    public MemberBean() {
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

    public long getSgid() {
        return sgid;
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

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }

    /**
     * makeTime is not a parameter and stays 0, so the join time must come from setMakeTime or from
     * the JSON.
     */
    public MemberBean(String aid, String myName, long sgid) {
        this.aid = aid;
        this.myName = myName;
        this.sgid = sgid;
    }
}
