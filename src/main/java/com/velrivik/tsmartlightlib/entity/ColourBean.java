/*
 * Carries a colour's String value, an int sort key and a String id, and passes all three through a
 * Parcel. writeToParcel and the Parcel constructor must keep the order id, value, sort.
 */
package com.velrivik.tsmartlightlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ColourBean implements Parcelable {
    private String colourValue;
    private int colourSort;
    private String id;

    public ColourBean() {
    }

    /**
     * The id stays null with this constructor until setId is called.
     */
    public ColourBean(String colourValue, int colourSort) {
        this.colourValue = colourValue;
        this.colourSort = colourSort;
    }

    /**
     * Mirrors the write order. Parcel.writeString accepts null, so a null id or colourValue comes
     * back as null.
     */
    protected ColourBean(Parcel in) {
        id = in.readString();
        colourValue = in.readString();
        colourSort = in.readInt();
    }

    public static final Creator<ColourBean> CREATOR = new Creator<ColourBean>() {
        @Override
        public ColourBean createFromParcel(Parcel in) {
            return new ColourBean(in);
        }

        @Override
        public ColourBean[] newArray(int size) {
            return new ColourBean[size];
        }
    };

    public String getColourValue() {
        return colourValue;
    }

    public void setColourValue(String colourValue) {
        this.colourValue = colourValue;
    }

    public int getColourSort() {
        return colourSort;
    }

    public void setColourSort(int colourSort) {
        this.colourSort = colourSort;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any new field must be appended here and read at the same position in the Parcel
        // constructor.
        parcel.writeString(id);
        parcel.writeString(colourValue);
        parcel.writeInt(colourSort);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
