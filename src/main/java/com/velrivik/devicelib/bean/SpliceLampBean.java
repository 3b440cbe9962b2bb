/*
 * Plain mutable holder for one lamp tile's geometry and display state, with no logic beyond
 * getters and setters. Each setter stores exactly what it is given, and each getter returns the
 * stored reference, so point arrays and PointF objects are shared with the caller, not copied.
 */
package com.velrivik.devicelib.bean;

import android.graphics.PointF;

public class SpliceLampBean {
    private PointF[] vertexCoordinates;//顶点坐标
    private PointF[] borderCoordinates;//边界坐标
    private PointF centerPointF; // 中心坐标
    private int type;
    private int color;
    /**
     * Starts at full brightness, and the comment gives the range as 0 to 100, but setBrightness
     * stores any int as given without clamping.
     */
    private int brightness = 100; // 亮度 0 ~ 100
    private int rotationAngle;
    private int inLine;
    private int outLine;
    /**
     * New beans start unselected until setSelect(true) is called.
     */
    private boolean isSelect = false;

    public PointF[] getVertexCoordinates() {
        return vertexCoordinates;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show through
     * getVertexCoordinates.
     */
    public void setVertexCoordinates(PointF[] vertexCoordinates) {
        this.vertexCoordinates = vertexCoordinates;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public PointF getCenterPointF() {
        return centerPointF;
    }

    public void setCenterPointF(PointF centerPointF) {
        this.centerPointF = centerPointF;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInLine() {
        return inLine;
    }

    public void setInLine(int inLine) {
        this.inLine = inLine;
    }

    public int getOutLine() {
        return outLine;
    }

    public void setOutLine(int outLine) {
        this.outLine = outLine;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public int getColor() {
        return color;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointF[] getBorderCoordinates() {
        return borderCoordinates;
    }

    public void setBorderCoordinates(PointF[] borderCoordinates) {
        this.borderCoordinates = borderCoordinates;
    }
}
