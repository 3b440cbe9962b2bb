/*
 * Describes one firmware upgrade task and makes it Parcelable: the package it installs, the start
 * and end versions it spans as text and as numbers, how it runs, its type and status, a test MAC,
 * editors, a remark and an index used during OTA. writeToParcel emits the seventeen fields in a
 * fixed order, and both the Parcel constructor behind CREATOR and readFromParcel consume that same
 * order. Every numeric field except taskIndex is a boxed Integer sent with writeValue, so a null
 * survives the trip; taskIndex is a primitive int sent with writeInt.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 固件升级任务
 */
public class TSFirmwareUpdateTask implements Parcelable {

    //固件升级任务id
    private String id;
    //设备升级包id
    private String upgradePackageId;
    //升级前设备升级包id
    private String startPackageId;
    //升级前版本号
    private String startVersion;
    //升级前版本号，用于排序判断
    private Integer startVersionNo;
    //升级后版本号，用于排序判断
    private Integer endVersionNo;
    //升级方式，单次升级：1，周期升级：2
    private Integer upgradeType;
    //升级模式，OTA升级：1，其他：2
    private Integer upgradeMode;
    //产品id
    private String productId;
    //生产测试任务类型，生产升级包：1，用户升级：2，测试升级包：3
    private Integer packageType;
    //用户升级状态，可升级：1，已升级：2，不可升级：3，最新版本：4
    private Integer status;
    //测试设备mac地址
    private String testMac;
    //创建人
    private String createBy;
    //修改人
    private String updateBy;
    //升级后版本号
    private String endVersion;
    //备注
    private String remark;


    /**
     * Primitive, so an instance never given setTaskIndex reports 0; it is written last in the
     * parcel.
     */
    private int taskIndex;//OTA时，指升级到第几个任务(最后为0)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpgradePackageId() {
        return upgradePackageId;
    }

    public void setUpgradePackageId(String upgradePackageId) {
        this.upgradePackageId = upgradePackageId;
    }

    public String getStartPackageId() {
        return startPackageId;
    }

    public void setStartPackageId(String startPackageId) {
        this.startPackageId = startPackageId;
    }

    public String getStartVersion() {
        return startVersion;
    }

    public void setStartVersion(String startVersion) {
        this.startVersion = startVersion;
    }

    public Integer getStartVersionNo() {
        return startVersionNo;
    }

    /**
     * Only this number is updated; startVersion keeps its own text and is not derived from or
     * checked against it, so callers changing one must set the other themselves.
     */
    public void setStartVersionNo(Integer startVersionNo) {
        this.startVersionNo = startVersionNo;
    }

    public Integer getEndVersionNo() {
        return endVersionNo;
    }

    public void setEndVersionNo(Integer endVersionNo) {
        this.endVersionNo = endVersionNo;
    }

    public Integer getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(Integer upgradeType) {
        this.upgradeType = upgradeType;
    }

    public Integer getUpgradeMode() {
        return upgradeMode;
    }

    public void setUpgradeMode(Integer upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Integer getPackageType() {
        return packageType;
    }

    public void setPackageType(Integer packageType) {
        this.packageType = packageType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTestMac() {
        return testMac;
    }

    public void setTestMac(String testMac) {
        this.testMac = testMac;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getEndVersion() {
        return endVersion;
    }

    public void setEndVersion(String endVersion) {
        this.endVersion = endVersion;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.upgradePackageId);
        dest.writeString(this.startPackageId);
        dest.writeString(this.startVersion);
        // writeValue writes a type tag before the number, or only a null marker when
        // startVersionNo is null; the same holds for the other Integer fields below.
        dest.writeValue(this.startVersionNo);
        dest.writeValue(this.endVersionNo);
        dest.writeValue(this.upgradeType);
        dest.writeValue(this.upgradeMode);
        dest.writeString(this.productId);
        dest.writeValue(this.packageType);
        dest.writeValue(this.status);
        dest.writeString(this.testMac);
        dest.writeString(this.createBy);
        dest.writeString(this.updateBy);
        dest.writeString(this.endVersion);
        dest.writeString(this.remark);
        // taskIndex is a plain int, so writeInt is enough and it can never be null.
        dest.writeInt(this.taskIndex);
    }

    /**
     * Refills an existing instance from a parcel positioned at data written by writeToParcel; the
     * read order here mirrors the writes exactly.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.upgradePackageId = source.readString();
        this.startPackageId = source.readString();
        this.startVersion = source.readString();
        // The cast turns readValue's Object back into an Integer, or null if a null marker was
        // written.
        this.startVersionNo = (Integer) source.readValue(Integer.class.getClassLoader());
        this.endVersionNo = (Integer) source.readValue(Integer.class.getClassLoader());
        this.upgradeType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.upgradeMode = (Integer) source.readValue(Integer.class.getClassLoader());
        this.productId = source.readString();
        this.packageType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.status = (Integer) source.readValue(Integer.class.getClassLoader());
        this.testMac = source.readString();
        this.createBy = source.readString();
        this.updateBy = source.readString();
        this.endVersion = source.readString();
        this.remark = source.readString();
        // Read last with readInt, matching the final writeInt.
        this.taskIndex = source.readInt();
    }

    /**
     * Leaves every Integer and String null and taskIndex 0 until setters run.
     */
    public TSFirmwareUpdateTask() {
    }

    /**
     * Unmarshalling constructor used by CREATOR; its reads follow the same sequence and methods as
     * readFromParcel.
     */
    protected TSFirmwareUpdateTask(Parcel in) {
        this.id = in.readString();
        this.upgradePackageId = in.readString();
        this.startPackageId = in.readString();
        this.startVersion = in.readString();
        this.startVersionNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.endVersionNo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upgradeType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.upgradeMode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = in.readString();
        this.packageType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.testMac = in.readString();
        this.createBy = in.readString();
        this.updateBy = in.readString();
        this.endVersion = in.readString();
        this.remark = in.readString();
        this.taskIndex=in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild tasks from a parcel, including when
     * TSFirmwareUpdateVersion reads its nested task; newArray returns a null-filled array of the
     * given size.
     */
    public static final Parcelable.Creator<TSFirmwareUpdateTask> CREATOR = new Parcelable.Creator<TSFirmwareUpdateTask>() {
        @Override
        public TSFirmwareUpdateTask createFromParcel(Parcel source) {
            return new TSFirmwareUpdateTask(source);
        }

        @Override
        public TSFirmwareUpdateTask[] newArray(int size) {
            return new TSFirmwareUpdateTask[size];
        }
    };
}
