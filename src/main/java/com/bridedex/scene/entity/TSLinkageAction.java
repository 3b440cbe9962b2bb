package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One action of a linkage, parcelled inside TSLinkage's action list.
 */
public class TSLinkageAction implements Parcelable {

    public TSLinkageAction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected TSLinkageAction(Parcel in) {
    }

    public static final Creator<TSLinkageAction> CREATOR = new Creator<TSLinkageAction>() {
        @Override
        public TSLinkageAction createFromParcel(Parcel source) {
            return new TSLinkageAction(source);
        }

        @Override
        public TSLinkageAction[] newArray(int size) {
            return new TSLinkageAction[size];
        }
    };
}
