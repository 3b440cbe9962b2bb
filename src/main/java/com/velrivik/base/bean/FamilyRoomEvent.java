/*
 * Wraps a single TSFamilyRoom so it can travel as a Parcelable. writeToParcel stores the room as a
 * nested Parcelable, and both the Parcel constructor and readFromParcel read it back with
 * TSFamilyRoom's class loader.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridedex.home.entity.TSFamilyRoom;

public class FamilyRoomEvent implements Parcelable {
    private TSFamilyRoom familyRoomEntity;

    public TSFamilyRoom getFamilyRoomEntity() {
        return familyRoomEntity;
    }

    public void setFamilyRoomEntity(TSFamilyRoom familyRoomEntity) {
        this.familyRoomEntity = familyRoomEntity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.familyRoomEntity, flags);
    }

    /**
     * Refills an existing instance in place, reading the one entry writeToParcel wrote and
     * overwriting the current room.
     */
    public void readFromParcel(Parcel source) {
        this.familyRoomEntity = source.readParcelable(TSFamilyRoom.class.getClassLoader());
    }

    public FamilyRoomEvent() {
    }

    /**
     * Reads the single nested entry with TSFamilyRoom's class loader so unparcelling can resolve
     * the class.
     */
    protected FamilyRoomEvent(Parcel in) {
        this.familyRoomEntity = in.readParcelable(TSFamilyRoom.class.getClassLoader());
    }

    public static final Creator<FamilyRoomEvent> CREATOR = new Creator<FamilyRoomEvent>() {
        @Override
        public FamilyRoomEvent createFromParcel(Parcel source) {
            return new FamilyRoomEvent(source);
        }

        @Override
        public FamilyRoomEvent[] newArray(int size) {
            return new FamilyRoomEvent[size];
        }
    };
}
