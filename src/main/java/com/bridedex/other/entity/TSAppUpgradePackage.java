/*
 * Carries an upgrade's version code, upgrade type, remark and APK URL, and parcels them so it can
 * be put in an Intent or Bundle. Fields are written and read in one fixed order: two ints, then
 * two strings.
 */
package com.bridedex.other.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app upgrade from /panel/getUpgradePackage; upgradeType 1 is a forced upgrade.
 */
public class TSAppUpgradePackage implements Parcelable {

    private int versionCode;
    private int upgradeType;
    private String issueRemark;
    private String apkUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public String getIssueRemark() {
        return issueRemark;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public TSAppUpgradePackage() {
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these writes without the same change in the Parcel constructor shifts the
        // fields. For example, swapping the first two writes would read upgradeType into
        // versionCode.
        dest.writeInt(this.versionCode);
        dest.writeInt(this.upgradeType);
        dest.writeString(this.issueRemark);
        dest.writeString(this.apkUrl);
    }

    protected TSAppUpgradePackage(Parcel in) {
        this.versionCode = in.readInt();
        this.upgradeType = in.readInt();
        this.issueRemark = in.readString();
        this.apkUrl = in.readString();
    }

    public static final Creator<TSAppUpgradePackage> CREATOR = new Creator<TSAppUpgradePackage>() {
        @Override
        public TSAppUpgradePackage createFromParcel(Parcel source) {
            return new TSAppUpgradePackage(source);
        }

        @Override
        public TSAppUpgradePackage[] newArray(int size) {
            return new TSAppUpgradePackage[size];
        }
    };
}
