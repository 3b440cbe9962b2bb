/*
 * Holds the metadata of one firmware or configuration upgrade package, such as identifiers,
 * version numbers, file size, MD5 and CRC strings, file path and restart mode, and lets it travel
 * between Android components as a Parcelable. writeToParcel flattens all sixteen fields in one
 * fixed sequence. Both the Parcel constructor reached through CREATOR and readFromParcel read them
 * back in that same sequence, so a change to any one of the three must be made to all. Primitive
 * fields read 0 until set, while the String fields and packageMode may stay null and keep that
 * null through a parcel.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 固件升级包
 */

public class TSFirmwareUpdatePackage implements Parcelable {

    //设备升级包id
    private String id;
    //设备升级包名称
    private String name;
    //设备版本号
    private int versionNo;
    //硬件版本
    private int hardwareVersion;
    //产品id
    private String productId;
    //设备id
    private String deviceId;
    //设备升级包类型，固件升级包：1，配置升级包：2
    private int packageType;
    //原始文件名
    private String originalFileName;
    //文件大小
    private double fileSize;
    //文件md5
    private String fileMd5;
    //文件路径
    private String filePath;
    //版本发布时间
    private String upgradeTime;
    //版本描述
    private String remarks;
    //创建人
    private String createBy;

    /**
     * 文件CRC32
     */
    private String crc;

    /**
     * 设备升包模式
     * 0：重启
     * 1：不重启
     */
    private Integer packageMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public Integer getPackageMode() {
        return packageMode;
    }

    public void setPackageMode(Integer packageMode) {
        this.packageMode = packageMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.versionNo);
        dest.writeInt(this.hardwareVersion);
        dest.writeString(this.productId);
        dest.writeString(this.deviceId);
        dest.writeInt(this.packageType);
        dest.writeString(this.originalFileName);
        // writeDouble pairs with readDouble at the same position; writing fileSize with another
        // type would misalign the rest.
        dest.writeDouble(this.fileSize);
        dest.writeString(this.fileMd5);
        dest.writeString(this.filePath);
        dest.writeString(this.upgradeTime);
        dest.writeString(this.remarks);
        dest.writeString(this.createBy);
        dest.writeString(this.crc);
        // writeValue tags the value with its type and writes a null marker when packageMode is
        // null; writeInt here would throw a NullPointerException on unboxing a null Integer.
        dest.writeValue(this.packageMode);
    }

    /**
     * Overwrites every field of an existing instance; the parcel must be positioned at the start
     * of data written by writeToParcel, otherwise values land in the wrong fields.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.versionNo = source.readInt();
        this.hardwareVersion = source.readInt();
        this.productId = source.readString();
        this.deviceId = source.readString();
        this.packageType = source.readInt();
        this.originalFileName = source.readString();
        this.fileSize = source.readDouble();
        this.fileMd5 = source.readString();
        this.filePath = source.readString();
        this.upgradeTime = source.readString();
        this.remarks = source.readString();
        this.createBy = source.readString();
        this.crc = source.readString();
        // readValue returns Object, so the cast restores the Integer, or null where a null marker
        // was written.
        this.packageMode = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    /**
     * Leaves numbers at 0 and references null, for filling through the setters.
     */
    public TSFirmwareUpdatePackage() {
    }

    /**
     * Unmarshalling constructor called by CREATOR; it must consume exactly what writeToParcel
     * produced, in the same order and with the matching read methods.
     */
    protected TSFirmwareUpdatePackage(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.versionNo = in.readInt();
        this.hardwareVersion = in.readInt();
        this.productId = in.readString();
        this.deviceId = in.readString();
        this.packageType = in.readInt();
        this.originalFileName = in.readString();
        this.fileSize = in.readDouble();
        this.fileMd5 = in.readString();
        this.filePath = in.readString();
        this.upgradeTime = in.readString();
        this.remarks = in.readString();
        this.createBy = in.readString();
        this.crc = in.readString();
        this.packageMode = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, for example when a package
     * is read from an Intent extra or Bundle; newArray returns an array of the requested size
     * whose slots are all null.
     */
    public static final Parcelable.Creator<TSFirmwareUpdatePackage> CREATOR = new Parcelable.Creator<TSFirmwareUpdatePackage>() {
        @Override
        public TSFirmwareUpdatePackage createFromParcel(Parcel source) {
            return new TSFirmwareUpdatePackage(source);
        }

        @Override
        public TSFirmwareUpdatePackage[] newArray(int size) {
            return new TSFirmwareUpdatePackage[size];
        }
    };
}
