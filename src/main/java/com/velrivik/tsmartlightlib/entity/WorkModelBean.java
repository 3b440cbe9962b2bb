package com.velrivik.tsmartlightlib.entity;

/**
 * One light work model, as lightWorkModelList and LightStyleParamBean's lists carry it. No caller
 * reads its fields, so it declares none.
 */
public class WorkModelBean {
}
