/*
 * Describes a linkage: an id, a name, an int action type, an int where-operator, a list of
 * condition device commands and a list of device commands to execute. The whole object passes
 * through a Parcel, and both lists are written and rebuilt element by element through
 * DeviceCmdBean's own Parcelable code. The write order and the read order must match field for
 * field.
 */
package com.velrivik.tsmartlightlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LinkageInfoBean implements Parcelable {
    private String id;
    private String actionName;
    private int actionType;
    private int whereOperator;
    private List<DeviceCmdBean> whereDeviceCmdList;
    private List<DeviceCmdBean> executeDeviceCmdList;

    public LinkageInfoBean() {
    }

    /**
     * The read order mirrors writeToParcel: two Strings, two ints, then the where list and then
     * the execute list.
     */
    protected LinkageInfoBean(Parcel in) {
        id = in.readString();
        actionName = in.readString();
        actionType = in.readInt();
        whereOperator = in.readInt();
        // createTypedArrayList returns null when a null list was written and a new ArrayList
        // otherwise. So an empty list stays empty, and any other List implementation comes back as
        // an ArrayList.
        whereDeviceCmdList = in.createTypedArrayList(DeviceCmdBean.CREATOR);
        executeDeviceCmdList = in.createTypedArrayList(DeviceCmdBean.CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getWhereOperator() {
        return whereOperator;
    }

    public void setWhereOperator(int whereOperator) {
        this.whereOperator = whereOperator;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<DeviceCmdBean> getWhereDeviceCmdList() {
        return whereDeviceCmdList;
    }

    public void setWhereDeviceCmdList(List<DeviceCmdBean> whereDeviceCmdList) {
        this.whereDeviceCmdList = whereDeviceCmdList;
    }

    public List<DeviceCmdBean> getExecuteDeviceCmdList() {
        return executeDeviceCmdList;
    }

    public void setExecuteDeviceCmdList(List<DeviceCmdBean> executeDeviceCmdList) {
        this.executeDeviceCmdList = executeDeviceCmdList;
    }

    public static final Creator<LinkageInfoBean> CREATOR = new Creator<LinkageInfoBean>() {
        @Override
        public LinkageInfoBean createFromParcel(Parcel in) {
            return new LinkageInfoBean(in);
        }

        @Override
        public LinkageInfoBean[] newArray(int size) {
            return new LinkageInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(actionName);
        parcel.writeInt(actionType);
        parcel.writeInt(whereOperator);
        // writeTypedList writes the element count, then each DeviceCmdBean through its
        // writeToParcel. A null list is written as a marker that reads back as null.
        parcel.writeTypedList(whereDeviceCmdList);
        parcel.writeTypedList(executeDeviceCmdList);
    }
}
