/*
 * Mutable record of three Strings, id, model and name, that can travel in a Bundle as a
 * Parcelable. writeToParcel and the Parcel constructor list the fields in the same order. CREATOR
 * is the entry point Android uses to rebuild it.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product as the cloud names it inside a product sub-classify; passed between screens as the
 * "product" extra.
 */
public class TSProduct implements Parcelable {

    private String id;
    private String model;
    private String name;

    /**
     * All three fields stay null until setters run.
     */
    public TSProduct() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, model, name must match the Parcel constructor. Null values are written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.model);
        dest.writeString(this.name);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; adding a field means adding it at the
     * same place in both.
     */
    protected TSProduct(Parcel in) {
        this.id = in.readString();
        this.model = in.readString();
        this.name = in.readString();
    }

    /**
     * Found by the name CREATOR when a TSProduct is read back from an extra.
     */
    public static final Creator<TSProduct> CREATOR = new Creator<TSProduct>() {
        @Override
        public TSProduct createFromParcel(Parcel source) {
            return new TSProduct(source);
        }

        @Override
        public TSProduct[] newArray(int size) {
            return new TSProduct[size];
        }
    };
}
