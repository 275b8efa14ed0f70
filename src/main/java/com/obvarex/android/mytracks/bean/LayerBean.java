/*
 * Describes one map layer as a mutable record: its source path, optional inline file content,
 * display name, kind, creation time, visibility, colour and line width. fastjson serializes it
 * under three-letter keys. The only constructor takes every field, so a layer is built with all
 * values at once, and the setters change them one at a time afterwards.
 */
package com.obvarex.android.mytracks.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class LayerBean {
    @JSONField(name="lid")
	private long lid;//唯一Id

    @JSONField(name="uri")
    private String uri;//路径

    @JSONField(name="fct")
    private String fileContent;//文件内容

    @JSONField(name="lnm")
    private String layerName;//层的名称

    /**
     * Stored as a raw int; the values it may take are decided by callers and are not checked here.
     */
    @JSONField(name="lkd")
    private int layerKind;//层的种类

    @JSONField(name="mkt")
    private long makeTime;//建立时间

    /**
     * Read through getShown; the JSON key is swn whatever the accessor is called.
     */
    @JSONField(name="swn")
    private boolean shown;//是否显示

    /**
     * Both colour and width are plain ints passed through unchanged, with no range check.
     */
    @JSONField(name="clr")
    private int color;//颜色

    @JSONField(name="wth")
    private int width;//线宽

    /**
     * Copies each argument straight into its field with no validation, so a null uri or
     * fileContent is kept as given.
     */
    public LayerBean(long lid, String uri, String fileContent, String layerName, int layerKind, long makeTime, boolean shown, int color, int width) {
        this.lid = lid;
        this.uri = uri;
        this.fileContent = fileContent;
        this.layerName = layerName;
        this.layerKind = layerKind;
        this.makeTime = makeTime;
        this.shown = shown;
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public String getFileContent() {
        return fileContent;
    }

    public int getLayerKind() {
        return layerKind;
    }

    public String getLayerName() {
        return layerName;
    }

    public long getLid() {
        return lid;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public boolean getShown() {
        return shown;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setLayerKind(int layerKind) {
        this.layerKind = layerKind;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
