/*
 * Bundles an upgrade status code with the upgrade package and task it refers to, and carries the
 * three across components as a Parcelable. The status goes through writeValue and each nested
 * object through writeParcelable, and the readers take them back in that order, rebuilding the
 * nested objects through their own CREATOR fields.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 设备升级状态版本
 */
public class TSFirmwareUpdateVersion implements Parcelable {

    /**
     * Boxed and possibly null; its codes are not defined in this class.
     */
    private Integer updateStatus;

    private TSFirmwareUpdatePackage upgradePackage;

    private TSFirmwareUpdateTask upgradeTask;

    public Integer getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(Integer updateStatus) {
        this.updateStatus = updateStatus;
    }

    public TSFirmwareUpdatePackage getUpgradePackage() {
        return upgradePackage;
    }

    public void setUpgradePackage(TSFirmwareUpdatePackage upgradePackage) {
        this.upgradePackage = upgradePackage;
    }

    public TSFirmwareUpdateTask getUpgradeTask() {
        return upgradeTask;
    }

    public void setUpgradeTask(TSFirmwareUpdateTask upgradeTask) {
        this.upgradeTask = upgradeTask;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.updateStatus);
        // writeParcelable records the nested class name before its fields, or a null marker, so
        // readParcelable can locate the right CREATOR; flags pass through to the nested
        // writeToParcel.
        dest.writeParcelable(this.upgradePackage, flags);
        dest.writeParcelable(this.upgradeTask, flags);
    }

    public void readFromParcel(Parcel source) {
        this.updateStatus = (Integer) source.readValue(Integer.class.getClassLoader());
        // The class loader must be able to load TSFirmwareUpdatePackage; a null package comes back
        // null.
        this.upgradePackage = source.readParcelable(TSFirmwareUpdatePackage.class.getClassLoader());
        this.upgradeTask = source.readParcelable(TSFirmwareUpdateTask.class.getClassLoader());
    }

    public TSFirmwareUpdateVersion() {
    }

    protected TSFirmwareUpdateVersion(Parcel in) {
        this.updateStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upgradePackage = in.readParcelable(TSFirmwareUpdatePackage.class.getClassLoader());
        this.upgradeTask = in.readParcelable(TSFirmwareUpdateTask.class.getClassLoader());
    }

    public static final Parcelable.Creator<TSFirmwareUpdateVersion> CREATOR = new Parcelable.Creator<TSFirmwareUpdateVersion>() {
        @Override
        public TSFirmwareUpdateVersion createFromParcel(Parcel source) {
            return new TSFirmwareUpdateVersion(source);
        }

        @Override
        public TSFirmwareUpdateVersion[] newArray(int size) {
            return new TSFirmwareUpdateVersion[size];
        }
    };
}
