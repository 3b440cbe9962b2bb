/*
 * Groups two lists of SceneDetailBean, fixList and diyList. Both stay null until their setters are
 * called and are handed out by reference, not copied.
 */
package com.velrivik.tsmartlightlib.entity;

import java.util.List;

public class SceneBean {
    private List<SceneDetailBean> fixList;
    private List<SceneDetailBean> diyList;

    public List<SceneDetailBean> getFixList() {
        return fixList;
    }

    public void setFixList(List<SceneDetailBean> fixList) {
        this.fixList = fixList;
    }

    public List<SceneDetailBean> getDiyList() {
        return diyList;
    }

    public void setDiyList(List<SceneDetailBean> diyList) {
        this.diyList = diyList;
    }
}
