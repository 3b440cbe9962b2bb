package com.velrivik.messagecenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Body of an opened push: id is the invite id for a family invite and the device id for a device
 * message; msgType 0 opens the message centre, 1 the device, 2 the url.
 */
public class TBPushMessageBodyEntity implements Parcelable {
    private String id;
    private int msgType;
    private String text;
    private String url;

    public String getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public TBPushMessageBodyEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.msgType);
        dest.writeString(this.text);
        dest.writeString(this.url);
    }

    protected TBPushMessageBodyEntity(Parcel in) {
        this.id = in.readString();
        this.msgType = in.readInt();
        this.text = in.readString();
        this.url = in.readString();
    }

    public static final Creator<TBPushMessageBodyEntity> CREATOR = new Creator<TBPushMessageBodyEntity>() {
        @Override
        public TBPushMessageBodyEntity createFromParcel(Parcel source) {
            return new TBPushMessageBodyEntity(source);
        }

        @Override
        public TBPushMessageBodyEntity[] newArray(int size) {
            return new TBPushMessageBodyEntity[size];
        }
    };
}
