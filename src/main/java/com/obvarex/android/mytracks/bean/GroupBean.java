/*
 * Holds one group's details as a plain mutable record that fastjson maps to and from JSON under
 * short keys such as gnm and lmb, so the Java field names never appear in the payload. Callers
 * fill it either through the no-argument constructor and the setters, or through the
 * seven-argument constructor.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GroupBean {
    @JSONField(name="gnm")
	private String groupName;//组名称

    @JSONField(name="gno")
	private String groupNo;//组编号

    @JSONField(name="pwd")
    private String password;//组密码

    @JSONField(name="mnm")
	private String myName;//我在该组中的用户名

    @JSONField(name="aid")
    private String aid;//Android ID（手机ID）

    /**
     * No constructor sets this list, so it stays null until setListMember is called or the JSON
     * carries an lmb array; readers must handle null.
     */
    @JSONField(name="lmb")
    private ArrayList<MemberBean> listMember;//组成员清单

    @JSONField(name="mkt")
    private long makeTime;//创建时间（已加入时间）

    @JSONField(name="sgid")
    private long sgid;//服务器端本组的唯一ID

    /**
     * fastjson can create the object through this constructor and then fill fields from the JSON
     * keys; until then each field is null or 0.
     */
    public GroupBean() {
    }

    public String getAid() {
        return aid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNo() {
        return groupNo;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this bean.
     */
    public ArrayList<MemberBean> getListMember() {
        return listMember;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getMyName() {
        return myName;
    }

    public String getPassword() {
        return password;
    }

    public long getSgid() {
        return sgid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public void setListMember(ArrayList<MemberBean> listMember) {
        this.listMember = listMember;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }

    /**
     * listMember is not a parameter and stays null; the member list has to be supplied separately.
     */
    public GroupBean(String groupName, String groupNo, String password, String myName, String aid, long makeTime, long sgid) {
        this.groupName = groupName;
        this.groupNo = groupNo;
        this.password = password;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
        this.sgid = sgid;
    }
}
