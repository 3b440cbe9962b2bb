/*
 * Parcelable type with no fields: every parcel method writes and reads nothing, so an instance
 * carries only its type across component boundaries. CREATOR builds fresh instances through the
 * Parcel constructor.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyEvent implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Nothing is read, matching the empty writeToParcel.
     */
    public void readFromParcel(Parcel source) {
    }

    public FamilyEvent() {
    }

    protected FamilyEvent(Parcel in) {
    }

    public static final Creator<FamilyEvent> CREATOR = new Creator<FamilyEvent>() {
        @Override
        public FamilyEvent createFromParcel(Parcel source) {
            return new FamilyEvent(source);
        }

        @Override
        public FamilyEvent[] newArray(int size) {
            return new FamilyEvent[size];
        }
    };
}
