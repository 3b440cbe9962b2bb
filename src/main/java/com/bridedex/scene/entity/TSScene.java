/*
 * Holds one scene record, its scalar fields plus an ordered list of TSSceneAction entries, and
 * lets it pass between Android components as a Parcelable. writeToParcel, the Parcel constructor
 * and readFromParcel all walk the fields in one fixed order, with isLink as an int and the actions
 * as a typed list whose elements are rebuilt through TSSceneAction.CREATOR. That order is the
 * whole parcel format, so adding, removing or reordering a field means changing all three methods
 * together, or every later field is read from the wrong position.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TSScene implements Parcelable {

    private String id;
    private String familyId;
    private String sceneName;
    private String pic;
    private int isLink;
    private String createUser;
    private String updateUser;
    private String createTime;
    private String updateTime;
    private String delFlag;
    private String meshId;
    private String meshSceneId;
    /**
     * Kept by reference: the getter and setter hand out and take the same list object, so changes
     * made through either side show in this scene.
     */
    private List<TSSceneAction> sceneActions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getIsLink() {
        return isLink;
    }

    public void setIsLink(int isLink) {
        this.isLink = isLink;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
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

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getMeshSceneId() {
        return meshSceneId;
    }

    public void setMeshSceneId(String meshSceneId) {
        this.meshSceneId = meshSceneId;
    }

    public List<TSSceneAction> getSceneActions() {
        return sceneActions;
    }

    public void setSceneActions(List<TSSceneAction> sceneActions) {
        this.sceneActions = sceneActions;
    }

    /**
     * Returns 0 because no field here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null, since Parcel.writeString records null and readString returns it. The
     * list goes through writeTypedList, which writes its size and then each element's own
     * writeToParcel output, so TSSceneAction's layout is nested inside this one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.familyId);
        dest.writeString(this.sceneName);
        dest.writeString(this.pic);
        dest.writeInt(this.isLink);
        dest.writeString(this.createUser);
        dest.writeString(this.updateUser);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.delFlag);
        dest.writeString(this.meshId);
        dest.writeString(this.meshSceneId);
        // A null list is encoded as such and comes back as null from createTypedArrayList, not as
        // an empty list.
        dest.writeTypedList(this.sceneActions);
    }

    /**
     * Fills an existing instance from a parcel and overwrites every previous value, including
     * replacing sceneActions with a new list; it repeats the constructor's reads step for step, so
     * both must stay in line with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.familyId = source.readString();
        this.sceneName = source.readString();
        this.pic = source.readString();
        this.isLink = source.readInt();
        this.createUser = source.readString();
        this.updateUser = source.readString();
        this.createTime = source.readString();
        this.updateTime = source.readString();
        this.delFlag = source.readString();
        this.meshId = source.readString();
        this.meshSceneId = source.readString();
        this.sceneActions = source.createTypedArrayList(TSSceneAction.CREATOR);
    }

    /**
     * Leaves every String and the list null and isLink 0, for building a scene with the setters.
     */
    public TSScene() {
    }

    /**
     * Used by CREATOR; it reads in exactly the order writeToParcel wrote, e.g. the fifth value is
     * the int isLink, so it needs readInt where its neighbours use readString.
     */
    protected TSScene(Parcel in) {
        this.id = in.readString();
        this.familyId = in.readString();
        this.sceneName = in.readString();
        this.pic = in.readString();
        this.isLink = in.readInt();
        this.createUser = in.readString();
        this.updateUser = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readString();
        this.meshId = in.readString();
        this.meshSceneId = in.readString();
        this.sceneActions = in.createTypedArrayList(TSSceneAction.CREATOR);
    }

    /**
     * Android looks this static field up by the name CREATOR to rebuild scenes from parcels;
     * arrays made by newArray start with every element null.
     */
    public static final Creator<TSScene> CREATOR = new Creator<TSScene>() {
        @Override
        public TSScene createFromParcel(Parcel source) {
            return new TSScene(source);
        }

        @Override
        public TSScene[] newArray(int size) {
            return new TSScene[size];
        }
    };
}
