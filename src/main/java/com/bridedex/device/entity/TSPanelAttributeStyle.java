/*
 * Pairs one TSPanelPoint with a point id, display name, style id, icon and sort number, and makes
 * the whole Parcelable. The five flat fields are written first and the nested point last through
 * writeParcelable. The Parcel constructor behind CREATOR and readFromParcel read them back in that
 * order, rebuilding the point, with its enum list, through TSPanelPoint's CREATOR.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSPanelAttributeStyle implements Parcelable {

    /**
     * pointId
     */
    private String pointId;

    /**
     * 展示名字
     */
    private String showName;

    /**
     * styleInfoId
     */
    private String styleInfoId;

    /**
     * icon
     */
    private String icon;

    /**
     * sort
     */
    private int sort;

    /**
     * point
     */
    private TSPanelPoint point;

    public String getPointId() {
        return pointId;
    }

    /**
     * pointId is stored on its own and is not checked against the nested point's index or name.
     */
    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStyleInfoId() {
        return styleInfoId;
    }

    public void setStyleInfoId(String styleInfoId) {
        this.styleInfoId = styleInfoId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public TSPanelPoint getPoint() {
        return point;
    }

    public void setPoint(TSPanelPoint point) {
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pointId);
        dest.writeString(this.showName);
        dest.writeString(this.styleInfoId);
        dest.writeString(this.icon);
        dest.writeInt(this.sort);
        // writeParcelable writes the point's class name then its fields, or a null marker when
        // point is null, so the readers can rebuild it or restore null.
        dest.writeParcelable(this.point, flags);
    }

    public void readFromParcel(Parcel source) {
        this.pointId = source.readString();
        this.showName = source.readString();
        this.styleInfoId = source.readString();
        this.icon = source.readString();
        this.sort = source.readInt();
        // Read last, matching the final writeParcelable; the loader must be able to load
        // TSPanelPoint.
        this.point = source.readParcelable(TSPanelPoint.class.getClassLoader());
    }

    public TSPanelAttributeStyle() {
    }

    protected TSPanelAttributeStyle(Parcel in) {
        this.pointId = in.readString();
        this.showName = in.readString();
        this.styleInfoId = in.readString();
        this.icon = in.readString();
        this.sort = in.readInt();
        this.point = in.readParcelable(TSPanelPoint.class.getClassLoader());
    }

    /**
     * Used by Android to rebuild styles from a parcel; newArray returns a null-filled array of the
     * given size.
     */
    public static final Parcelable.Creator<TSPanelAttributeStyle> CREATOR = new Parcelable.Creator<TSPanelAttributeStyle>() {
        @Override
        public TSPanelAttributeStyle createFromParcel(Parcel source) {
            return new TSPanelAttributeStyle(source);
        }

        @Override
        public TSPanelAttributeStyle[] newArray(int size) {
            return new TSPanelAttributeStyle[size];
        }
    };
}
