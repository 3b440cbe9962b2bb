/*
 * Holds a group's title, description, int icon value and int type, set once through the
 * constructor and changeable through setters.
 */
package com.velrivik.smartlib.bean;

public class GroupDesBean {
    private String groupTitle;
    private String groupDes;
    private int groupIcon;
    private int type;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getGroupDes() {
        return groupDes;
    }

    public void setGroupDes(String groupDes) {
        this.groupDes = groupDes;
    }

    public int getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(int groupIcon) {
        this.groupIcon = groupIcon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Arguments run type, title, description, icon, which is not the field order; the two Strings
     * can be swapped without any compile error.
     */
    public GroupDesBean(int type, String groupTitle, String groupDes, int groupIcon) {
        this.type = type;
        this.groupTitle = groupTitle;
        this.groupDes = groupDes;
        this.groupIcon = groupIcon;
    }
}
