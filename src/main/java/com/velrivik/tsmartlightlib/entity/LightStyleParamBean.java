/*
 * Declares two private WorkModelBean lists, styleList and parmList, and no methods.
 */
package com.velrivik.tsmartlightlib.entity;

import java.util.List;

public class LightStyleParamBean {
    private List<WorkModelBean> styleList;
    private List<WorkModelBean> parmList;
}
