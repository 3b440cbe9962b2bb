package com.velrivik.base.bean;

/**
 * EventBus message: listeners tell events apart by action; the args carry what that action needs.
 */
public class XgEvent {
    private String action;
    private String strArg;
    private int intArg;
    private Object objArg;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStrArg() {
        return strArg;
    }

    public void setStrArg(String strArg) {
        this.strArg = strArg;
    }

    public int getIntArg() {
        return intArg;
    }

    public void setIntArg(int intArg) {
        this.intArg = intArg;
    }

    public Object getObjArg() {
        return objArg;
    }

    public void setObjArg(Object objArg) {
        this.objArg = objArg;
    }
}
