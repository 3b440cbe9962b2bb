/*
 * Describes one step of a scene: the target device (ids, addresses, name, image), the command, an
 * optional delay, a sort key and bookkeeping fields, carried as an Android Parcelable. The
 * nullable Integer fields delay and lineType are written with writeValue and read with readValue,
 * which keep null distinct from 0, while sort and delFlag are plain ints. writeToParcel,
 * readFromParcel and the Parcel constructor share one field order, and TSScene nests this layout
 * inside its own parcel through CREATOR, so a change here alters both parcels.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSSceneAction implements Parcelable {

    private String id;
    private String sceneId;
    private String uid;
    private String deviceId;
    private String extAddr;
    private String command;
    /**
     * Nullable; getDelay maps null to -1, but the field itself, and so the parcel, keeps the null.
     */
    private Integer delay;
    private int sort;
    private String createTime;
    private String updateTime;
    private int delFlag;
    private String deviceName;
    private String image;
    /**
     * Nullable, and unlike delay its getter returns null unchanged.
     */
    private Integer lineType;
    private String unicastAddr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * A null delay reads as -1, so callers never unbox null here; e.g. an action whose delay was
     * never set gives -1, while one set to 0 gives 0.
     */
    public Integer getDelay() {
        if (delay == null) {
            return -1;
        }
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getLineType() {
        return lineType;
    }

    public void setLineType(Integer lineType) {
        this.lineType = lineType;
    }

    public String getUnicastAddr() {
        return unicastAddr;
    }

    public void setUnicastAddr(String unicastAddr) {
        this.unicastAddr = unicastAddr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sceneId);
        dest.writeString(this.uid);
        dest.writeString(this.deviceId);
        dest.writeString(this.extAddr);
        dest.writeString(this.command);
        // writeValue tags the value with its type before the number, so a null delay round-trips
        // as null; the matching readValue must sit at the same position on the read side.
        dest.writeValue(this.delay);
        dest.writeInt(this.sort);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.delFlag);
        dest.writeString(this.deviceName);
        dest.writeString(this.image);
        dest.writeValue(this.lineType);
        dest.writeString(this.unicastAddr);
    }

    /**
     * Overwrites this instance in the same order as writeToParcel; it duplicates the Parcel
     * constructor, so both must change together.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.sceneId = source.readString();
        this.uid = source.readString();
        this.deviceId = source.readString();
        this.extAddr = source.readString();
        this.command = source.readString();
        // The cast is needed because readValue returns Object; the Integer class loader is enough
        // for a boxed integer or null.
        this.delay = (Integer) source.readValue(Integer.class.getClassLoader());
        this.sort = source.readInt();
        this.createTime = source.readString();
        this.updateTime = source.readString();
        this.delFlag = source.readInt();
        this.deviceName = source.readString();
        this.image = source.readString();
        this.lineType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.unicastAddr = source.readString();
    }

    /**
     * Leaves all references null and sort and delFlag 0.
     */
    public TSSceneAction() {
    }

    /**
     * Called from CREATOR, also when TSScene builds its action list with createTypedArrayList;
     * each read must match the type and position of the write in writeToParcel.
     */
    protected TSSceneAction(Parcel in) {
        this.id = in.readString();
        this.sceneId = in.readString();
        this.uid = in.readString();
        this.deviceId = in.readString();
        this.extAddr = in.readString();
        this.command = in.readString();
        this.delay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sort = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readInt();
        this.deviceName = in.readString();
        this.image = in.readString();
        this.lineType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.unicastAddr = in.readString();
    }

    /**
     * Android looks this up by the name CREATOR, and TSScene also references it directly when
     * reading its actions.
     */
    public static final Creator<TSSceneAction> CREATOR = new Creator<TSSceneAction>() {
        @Override
        public TSSceneAction createFromParcel(Parcel source) {
            return new TSSceneAction(source);
        }

        @Override
        public TSSceneAction[] newArray(int size) {
            return new TSSceneAction[size];
        }
    };
}
