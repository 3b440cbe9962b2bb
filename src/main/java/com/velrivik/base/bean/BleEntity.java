/*
 * Mutable holder of one Bluetooth LE device's scan details and binding state, made Parcelable so
 * it can be passed between Android components. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with the same types; booleans travel as a single byte
 * of 1 or 0 and parsedUuid as a nested Parcelable. A new field has to be added at the same spot in
 * both methods or every later read shifts.
 */
package com.velrivik.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.lib.ble.entity.ParsedUuid;

public class BleEntity implements Parcelable {

    /**
     * Kept separate from isBind; both flags are parcelled.
     */
    private boolean isCanBind;
    private String bluetoothName;
    private ParsedUuid parsedUuid;
    private String address;
    private String productID;
    private String productName;
    private String imageUrl;

    private String head;
    private String productCode;
    private String mac;
    private int version;
    private boolean isBind;
    private int type;
    private boolean ota;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public boolean isCanBind() {
        return isCanBind;
    }

    public void setCanBind(boolean canBind) {
        isCanBind = canBind;
    }

    public ParsedUuid getParsedUuid() {
        return parsedUuid;
    }

    public void setParsedUuid(ParsedUuid parsedUuid) {
        this.parsedUuid = parsedUuid;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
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

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOta() {
        return ota;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /**
     * No-arg constructor for building an instance and filling it through setters.
     */
    public BleEntity() {
    }

    @Override
    public String toString() {
        // Lists a subset of fields; parsedUuid, productName, imageUrl, version and ota are left
        // out.
        return "BleEntity{" +
                "head=" + head +
                ",isCanBind=" + isCanBind +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", address='" + address + '\'' +
                ", productID='" + productID + '\'' +
                ", productCode='" + productCode + '\'' +
                ", mac='" + mac + '\'' +
                ", isBind=" + isBind +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 says the parcelled form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte, and the constructor reads nonzero as true.
        dest.writeByte(this.isCanBind ? (byte) 1 : (byte) 0);
        dest.writeString(this.bluetoothName);
        // Nested Parcelable written with the same flags; a null value is written as a null marker
        // and read back as null.
        dest.writeParcelable(this.parsedUuid, flags);
        dest.writeString(this.address);
        dest.writeString(this.productID);
        dest.writeString(this.productName);
        dest.writeString(imageUrl);
        dest.writeString(head);
        dest.writeString(productCode);
        dest.writeString(mac);
        dest.writeInt(version);
        dest.writeByte((byte) (isBind ? 1 : 0));
        dest.writeInt(type);
        dest.writeByte((byte) (this.ota ? 1 : 0));
    }

    /**
     * Reads exactly the order writeToParcel writes; a type or order mismatch makes every following
     * field read wrong data.
     */
    protected BleEntity(Parcel in) {
        this.isCanBind = in.readByte() != 0;
        this.bluetoothName = in.readString();
        // ParsedUuid's class loader lets unparcelling find the nested class.
        this.parsedUuid = in.readParcelable(ParsedUuid.class.getClassLoader());
        this.address = in.readString();
        this.productID = in.readString();
        this.productName = in.readString();
        imageUrl = in.readString();
        head = in.readString();
        productCode = in.readString();
        mac = in.readString();
        version = in.readInt();
        isBind = in.readByte() != 0;
        type = in.readInt();
        this.ota = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor
     * and newArray supplies typed arrays.
     */
    public static final Creator<BleEntity> CREATOR = new Creator<BleEntity>() {
        @Override
        public BleEntity createFromParcel(Parcel source) {
            return new BleEntity(source);
        }

        @Override
        public BleEntity[] newArray(int size) {
            return new BleEntity[size];
        }
    };

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
