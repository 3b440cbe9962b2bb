/*
 * Holds one sub-classify entry, with its ids, classify name, image path and an optional nested
 * TSProduct, and makes it Parcelable. TSProductClassify parcels its list element by element
 * through the CREATOR here. That class's converter also stores these objects as JSON and fills
 * their fields from it on read. writeToParcel and the Parcel constructor must keep the same field
 * order, or every field after a mismatch is read from the wrong bytes.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a product classify's subClassifies: the product it stands for and its picture.
 */
public class TSProductSubClassify implements Parcelable {

    private String id;
    private String productId;
    private String classifyName;
    private String imagePath;
    /**
     * May be null; writeParcelable then writes a null marker, and readParcelable gives back null.
     */
    private TSProduct product;

    public TSProductSubClassify() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public TSProduct getProduct() {
        return product;
    }

    public void setProduct(TSProduct product) {
        this.product = product;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings followed by the parcelable product; the Parcel constructor reads them in
        // exactly this sequence.
        dest.writeString(this.id);
        dest.writeString(this.productId);
        dest.writeString(this.classifyName);
        dest.writeString(this.imagePath);
        // writeParcelable also writes the class name of the product, so the reader needs a class
        // loader that can resolve TSProduct.
        dest.writeParcelable(this.product, flags);
    }

    protected TSProductSubClassify(Parcel in) {
        this.id = in.readString();
        this.productId = in.readString();
        this.classifyName = in.readString();
        this.imagePath = in.readString();
        // Passing TSProduct's own class loader lets the framework find that app class from the
        // name written by writeParcelable.
        this.product = in.readParcelable(TSProduct.class.getClassLoader());
    }

    /**
     * Also used by TSProductClassify's createTypedArrayList to rebuild each list element.
     */
    public static final Creator<TSProductSubClassify> CREATOR = new Creator<TSProductSubClassify>() {
        @Override
        public TSProductSubClassify createFromParcel(Parcel source) {
            return new TSProductSubClassify(source);
        }

        @Override
        public TSProductSubClassify[] newArray(int size) {
            return new TSProductSubClassify[size];
        }
    };
}
