/*
 * Parcelable body of a share code that holds both field groups side by side. writeToParcel writes
 * the seven fields in declaration order, and the Parcel constructor reads them in that same order.
 * The two sequences must match one for one: a Parcel carries no field names, so a shifted read
 * would put, for example, mac into productCode.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device fields (productId, productCode, mac, lineType) or invite fields (inviteId, inviteName,
 * familyName), as the code's type needs.
 */
public class QRSharePayload implements Parcelable {
    private String productId;
    private String productCode;
    private String mac;
    /**
     * An int, so an absent value reads as 0 rather than null.
     */
    private int lineType;
    private String inviteId;
    private String inviteName;
    private String familyName;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public QRSharePayload() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productCode);
        dest.writeString(this.mac);
        // lineType sits between the strings. Moving it in one method but not the other would
        // misread every later field, because the int would be taken from string data.
        dest.writeInt(this.lineType);
        dest.writeString(this.inviteId);
        dest.writeString(this.inviteName);
        dest.writeString(this.familyName);
    }

    protected QRSharePayload(Parcel in) {
        this.productId = in.readString();
        this.productCode = in.readString();
        this.mac = in.readString();
        // Must stay the fourth read to match the fourth write.
        this.lineType = in.readInt();
        this.inviteId = in.readString();
        this.inviteName = in.readString();
        this.familyName = in.readString();
    }

    /**
     * Parcel readers use this to rebuild the payload, for example when QRShareBean reads its
     * payload with this class's loader.
     */
    public static final Creator<QRSharePayload> CREATOR = new Creator<QRSharePayload>() {
        @Override
        public QRSharePayload createFromParcel(Parcel source) {
            return new QRSharePayload(source);
        }

        @Override
        public QRSharePayload[] newArray(int size) {
            return new QRSharePayload[size];
        }
    };
}
