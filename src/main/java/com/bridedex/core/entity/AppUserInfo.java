/*
 * Holds a user's profile fields and passes them between Android components as a Parcelable.
 * writeToParcel, readFromParcel and the Parcel constructor handle the eight fields in one fixed
 * order. CREATOR builds instances through that constructor, so a new field has to be added at the
 * same position in all three.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUserInfo implements Parcelable {
    private String birthday;
    private int sex;
    private String address;
    private String headImgUrl;
    /**
     * Height and weight are boxed and stay null until set, but the getters and writeToParcel unbox
     * them, so both must be set before either is read or the object is parcelled.
     */
    private Double height;
    private Double weight;
    private String personalizedSignature;
    private String telephone;

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * Returns a primitive, so the Double field is unboxed here and must hold a value.
     */
    public double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    public void setPersonalizedSignature(String personalizedSignature) {
        this.personalizedSignature = personalizedSignature;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String toString() {
        return "AppUserInfo{" +
                "birthday='" + birthday + '\'' +
                ", sex=" + sex +
                ", address='" + address + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", personalizedSignature='" + personalizedSignature + '\'' +
                ", telephone='" + telephone + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.birthday);
        dest.writeInt(this.sex);
        dest.writeString(this.address);
        dest.writeString(this.headImgUrl);
        // writeDouble takes a primitive double, so these two lines unbox height and weight.
        dest.writeDouble(this.height);
        dest.writeDouble(this.weight);
        dest.writeString(this.personalizedSignature);
        dest.writeString(this.telephone);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Any difference shifts every later value
     * into the wrong field.
     */
    public void readFromParcel(Parcel source) {
        this.birthday = source.readString();
        this.sex = source.readInt();
        this.address = source.readString();
        this.headImgUrl = source.readString();
        this.height = source.readDouble();
        this.weight = source.readDouble();
        this.personalizedSignature = source.readString();
        this.telephone = source.readString();
    }

    public AppUserInfo() {
    }

    /**
     * Makes the same reads as readFromParcel and is used by CREATOR. Afterwards height and weight
     * hold boxed values read from the parcel, so they are not null.
     */
    protected AppUserInfo(Parcel in) {
        this.birthday = in.readString();
        this.sex = in.readInt();
        this.address = in.readString();
        this.headImgUrl = in.readString();
        this.height = in.readDouble();
        this.weight = in.readDouble();
        this.personalizedSignature = in.readString();
        this.telephone = in.readString();
    }

    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Parcelable.Creator<AppUserInfo>() {
        @Override
        public AppUserInfo createFromParcel(Parcel source) {
            return new AppUserInfo(source);
        }

        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }
    };

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
