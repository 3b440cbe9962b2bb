/*
 * Mutable holder for one device that can be grouped: seven String fields and an int lineType. The
 * fields are filled through setters after the implicit no-argument constructor, and each String is
 * null until set. It is not Parcelable, so it cannot be passed between screens as an extra as it
 * stands.
 */
package com.bridedex.device.entity;

/**
 * A device that can join a group (/group/groupAbleDevice/list).
 */
public class TSGroupableDevice {

    private String id;
    private String deviceName;
    private String imagePath;
    private String productId;
    private String abstractId;
    private String extAddr;
    private String gatewayUid;
    /**
     * A plain int, so an unset value reads as 0 rather than null.
     */
    private int lineType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAbstractId() {
        return abstractId;
    }

    public void setAbstractId(String abstractId) {
        this.abstractId = abstractId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }
}
