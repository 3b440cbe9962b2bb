/*
 * Describes a linkage: id and familyId, name, pic, an enable flag and a conditionType code, audit
 * fields, plus a TSLinkageAction list and a TSLinkageCondition list stored as linkageInputs.
 * writeToParcel writes eleven scalar fields and then the two lists. The Parcel constructor,
 * reached through CREATOR, and readFromParcel read them back in that identical order. Both lists
 * go through writeList and readList, which tag each element with its own type.
 */
package com.bridedex.scene.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TSLinkage implements Parcelable {

    private String id;
    private String familyId;
    private String linkName;
    /**
     * Defaults to "1" only for instances built with the no-argument constructor; unparceling
     * overwrites it with whatever was written, including null.
     */
    private String pic = "1";
    /**
     * Starts at 1 for new instances. It is an int code that is never checked here, and parcelling
     * keeps it unchanged.
     */
    private int enable = 1;
    private int conditionType;
    private String createUser;
    private String updateUser;
    private String createTime;
    private String updateTime;
    /**
     * Kept as a String here, whereas TSLinkageCondition stores its delFlag as an int.
     */
    private String delFlag;
    private List<TSLinkageAction> linkageActions;
    private List<TSLinkageCondition> linkageInputs;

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

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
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

    public List<TSLinkageAction> getLinkageActions() {
        return linkageActions;
    }

    public void setLinkageActions(List<TSLinkageAction> linkageActions) {
        this.linkageActions = linkageActions;
    }

    public List<TSLinkageCondition> getLinkageInputs() {
        return linkageInputs;
    }

    public void setLinkageInputs(List<TSLinkageCondition> linkageInputs) {
        this.linkageInputs = linkageInputs;
    }

    public TSLinkage() {
    }

    /**
     * The two lists must stay last and in this order. The readers create the ArrayLists only after
     * the eleven scalar fields, so inserting a field between them would shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.familyId);
        dest.writeString(this.linkName);
        dest.writeString(this.pic);
        dest.writeInt(this.enable);
        dest.writeInt(this.conditionType);
        dest.writeString(this.createUser);
        dest.writeString(this.updateUser);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.delFlag);
        // writeList records a count and then each element with a type tag; a null list is written
        // as a count of -1.
        dest.writeList(this.linkageActions);
        dest.writeList(this.linkageInputs);

    }

    /**
     * 不定长属性使用ArrayList
     *
     * @param in
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.familyId = in.readString();
        this.linkName = in.readString();
        this.pic = in.readString();
        this.enable = in.readInt();
        this.conditionType = in.readInt();
        this.createUser = in.readString();
        this.updateUser = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readString();
        // Creating a fresh ArrayList before readList means the field is never null after a read,
        // even if the writer held a null list. Any list held before is discarded, not appended to.
        this.linkageActions = new ArrayList<TSLinkageAction>();
        // The class loader lets readList resolve the TSLinkageAction elements, which were stored
        // under their class names.
        in.readList(this.linkageActions, TSLinkageAction.class.getClassLoader());
        this.linkageInputs = new ArrayList<TSLinkageCondition>();
        in.readList(this.linkageInputs, TSLinkageCondition.class.getClassLoader());
    }

    /**
     * The field initializers for pic and enable run before this body, but the reads below replace
     * them with the parcelled values.
     */
    protected TSLinkage(Parcel in) {
        this.id = in.readString();
        this.familyId = in.readString();
        this.linkName = in.readString();
        this.pic = in.readString();
        this.enable = in.readInt();
        this.conditionType = in.readInt();
        this.createUser = in.readString();
        this.updateUser = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.delFlag = in.readString();
        this.linkageActions = new ArrayList<TSLinkageAction>();
        in.readList(this.linkageActions, TSLinkageAction.class.getClassLoader());
        this.linkageInputs = new ArrayList<TSLinkageCondition>();
        in.readList(this.linkageInputs, TSLinkageCondition.class.getClassLoader());
    }

    public static final Creator<TSLinkage> CREATOR = new Creator<TSLinkage>() {
        @Override
        public TSLinkage createFromParcel(Parcel source) {
            return new TSLinkage(source);
        }

        @Override
        public TSLinkage[] newArray(int size) {
            return new TSLinkage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
