/*
 * Carries a server reply's status, an error code with its message, together with how many records
 * came back and a latest timestamp, mapped by fastjson under err, msg, rno and ltm.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseBean {
    @JSONField(name="err")
    private int errorCode;//错误代码

    @JSONField(name="msg")
    private String message;//错误信息

    @JSONField(name="rno")
    private int recordsNumber;//返回的记录的数量

    @JSONField(name="ltm")
    private long latestTime;//最新时间

    /**
     * Fields start at 0 and null, so a reply whose JSON has no err key reads back with errorCode
     * 0.
     */
    public ResponseBean() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public String getMessage() {
        return message;
    }

    public int getRecordsNumber() {
        return recordsNumber;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecordsNumber(int recordsNumber) {
        this.recordsNumber = recordsNumber;
    }

    public ResponseBean(int errorCode, String message, int recordsNumber, long latestTime) {
        this.errorCode = errorCode;
        this.message = message;
        this.recordsNumber = recordsNumber;
        this.latestTime = latestTime;
    }
}
