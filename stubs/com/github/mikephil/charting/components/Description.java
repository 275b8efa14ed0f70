// Working replacement of MPAndroidChart's Description (com.github.mikephil.charting.components): a chart's
// description text and where it is drawn (by default at the bottom right).
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";
    private float x = Float.NaN;
    private float y = Float.NaN;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
