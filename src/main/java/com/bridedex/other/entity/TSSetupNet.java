/*
 * Holds four text values (id, tips, intro and button text) and carries them across Android
 * Parcels. writeToParcel puts the four strings down in a fixed order. The Parcel constructor,
 * reached through CREATOR, and readFromParcel read them back in that same order, so all three must
 * change together.
 */
package com.bridedex.other.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSSetupNet implements Parcelable {
    private String id;
    private String tips;
    private String intro;
    private String btnText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    /**
     * Null fields are allowed: writeString records a null and readString returns it, so a null id
     * comes back as null on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tips);
        dest.writeString(intro);
        dest.writeString(btnText);
    }

    /**
     * Refills an existing instance in place instead of creating a new one, and must read exactly
     * the sequence writeToParcel wrote.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.tips = in.readString();
        this.intro = in.readString();
        this.btnText = in.readString();
    }

    public TSSetupNet() {
    }

    protected TSSetupNet(Parcel in) {
        this.id = in.readString();
        this.tips = in.readString();
        this.intro = in.readString();
        this.btnText = in.readString();
    }

    public static final Parcelable.Creator<TSSetupNet> CREATOR = new Parcelable.Creator<TSSetupNet>() {
        @Override
        public TSSetupNet createFromParcel(Parcel source) {
            return new TSSetupNet(source);
        }

        @Override
        public TSSetupNet[] newArray(int size) {
            return new TSSetupNet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
