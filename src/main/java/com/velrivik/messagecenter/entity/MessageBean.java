/*
 * Holds one message-list entry: two selection flags, an int type code and a detail payload of any
 * class, all read and written through plain getters and setters.
 */
package com.velrivik.messagecenter.entity;

import android.os.Parcel;

public class MessageBean {
    /**
     * Boxed Booleans stay null until set, so unboxing a getter result into a boolean throws
     * NullPointerException.
     */
    private Boolean isSelect;
    private Boolean isCanSelect;
    private int messageType;
    /**
     * The class of the stored object is not checked here.
     */
    private Object messageDetail;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Boolean getSelect() {
        return isSelect;
    }

    public void setSelect(Boolean select) {
        isSelect = select;
    }

    public Boolean getCanSelect() {
        return isCanSelect;
    }

    public void setCanSelect(Boolean canSelect) {
        isCanSelect = canSelect;
    }

    public Object getMessageDetail() {
        return messageDetail;
    }

    public void setMessageDetail(Object messageDetail) {
        this.messageDetail = messageDetail;
    }

    public MessageBean() {
    }
    /**
     * Sets the two flags and the type; messageDetail stays null until setMessageDetail is called.
     */
    public MessageBean(Parcel in, Boolean isSelect, Boolean isCanSelect, int messageType) {
        this.isSelect = isSelect;
        this.isCanSelect = isCanSelect;
        this.messageType = messageType;
    }
}
