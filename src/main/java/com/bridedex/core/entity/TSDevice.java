/*
 * Holds one device's state and carries it between Android components as a Parcelable: identity,
 * mesh and gateway links, room placement, point data and quick-switch settings. Its online value
 * is kept in step with the nested TSDeviceField whenever one is attached. Its mesh unicast address
 * is turned from a hex string into an int on demand. Point data and quick-switch settings are
 * String-keyed TSAttribute maps that take partial updates: the point-data merge adds new keys,
 * while the quick-switch merge only replaces keys already present. writeToParcel, readFromParcel
 * and the Parcel constructor must all handle the fields in one shared order.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 智能单品
public class TSDevice implements Parcelable {
    private String id;
    private String deviceNo;
    private int deviceType;
    private String deviceName;
    private String model;
    private String gatewayUid;
    private String companyId;
    private String productId;
    private String extAddr;
    /**
     * online is an int rather than a boolean, and setOnline also copies it into deviceFields.
     */
    private int online;
    private TSDeviceField deviceFields;
    /**
     * pointDataMap and pointDataList are independent fields. Nothing here derives one from the
     * other, so a change to one does not show in the other.
     */
    private Map<String, TSAttribute> pointDataMap;
    private List<TSAttribute> pointDataList;
    private List<TSDeviceVersion> deviceVersions;
    private String roomId;
    private String roomName;
    private int lineType;
    private String imagePath;
    private boolean onoff;
    /**
     * The keys in this map decide which attributes updateQuickSwitchConfigDataMap may replace. New
     * keys only arrive through the setter, through parcel reading, or by changing the map returned
     * by the getter.
     */
    private Map<String, TSAttribute> quickSwitchConfigDataMap;
    private TSDeviceMeshInfo meshInfo;
    private TSDeviceGateway gateway;
    private List<TSMarketOpen>marketOpens;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getGatewayUid() {
        return gatewayUid;
    }

    public void setGatewayUid(String gatewayUid) {
        this.gatewayUid = gatewayUid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
        // Mirrors the value into the nested field object when one is set, so both report the same
        // state. A TSDeviceField attached later through setDeviceFields keeps its own online
        // value, which may differ from this one.
        if (deviceFields != null) {
            deviceFields.setOnline(online);
        }
    }

    public TSDeviceField getDeviceFields() {
        return deviceFields;
    }

    public void setDeviceFields(TSDeviceField deviceFields) {
        this.deviceFields = deviceFields;
    }

    public Map<String, TSAttribute> getPointDataMap() {
        return pointDataMap;
    }

    public void setPointDataMap(Map<String, TSAttribute> pointDataMap) {
        this.pointDataMap = pointDataMap;
    }

    public List<TSAttribute> getPointDataList() {
        return pointDataList;
    }

    public void setPointDataList(List<TSAttribute> pointDataList) {
        this.pointDataList = pointDataList;
    }

    /**
     * Merges rather than replaces: each incoming entry is put into the existing map, overwriting
     * equal keys and keeping any keys the update lacks. For example, {a:1,b:2} updated with
     * {b:3,c:4} becomes {a:1,b:3,c:4}.
     */
    public void updatePointDataMap(Map<String, TSAttribute> pointDataMap) {
        // The map is created lazily, so after any call it is non-null, even when the argument is
        // null.
        if (this.pointDataMap == null) {
            this.pointDataMap = new HashMap<>();
        }
        if (pointDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : pointDataMap.entrySet()) {
                this.pointDataMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public List<TSDeviceVersion> getDeviceVersions() {
        return deviceVersions;
    }

    public void setDeviceVersions(List<TSDeviceVersion> deviceVersions) {
        this.deviceVersions = deviceVersions;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public Map<String, TSAttribute> getQuickSwitchConfigDataMap() {
        return quickSwitchConfigDataMap;
    }

    public void setQuickSwitchConfigDataMap(Map<String, TSAttribute> quickSwitchConfigDataMap) {
        this.quickSwitchConfigDataMap = quickSwitchConfigDataMap;
    }

    /**
     * Only keys already present are replaced, and new keys are dropped. For example, {a:1} updated
     * with {a:2,b:3} becomes {a:2}. If the map was null it ends up empty, so the keys have to be
     * supplied first through setQuickSwitchConfigDataMap.
     */
    public void updateQuickSwitchConfigDataMap(Map<String, TSAttribute> pointDataMap) {
        if (this.quickSwitchConfigDataMap == null) {
            this.quickSwitchConfigDataMap = new HashMap<>();
        }
        if (pointDataMap != null) {
            for (Map.Entry<String, TSAttribute> entry : pointDataMap.entrySet()) {
                if (this.quickSwitchConfigDataMap.containsKey(entry.getKey())) {
                    this.quickSwitchConfigDataMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public TSDeviceMeshInfo getMeshInfo() {
        return meshInfo;
    }

    public void setMeshInfo(TSDeviceMeshInfo meshInfo) {
        this.meshInfo = meshInfo;
    }

    public TSDeviceGateway getGateway() {
        return gateway;
    }

    public void setGateway(TSDeviceGateway gateway) {
        this.gateway = gateway;
    }

    public List<TSMarketOpen> getMarketOpens() {
        return marketOpens;
    }

    public void setMarketOpens(List<TSMarketOpen> marketOpens) {
        this.marketOpens = marketOpens;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns 0 both when there is no mesh info and when the address cannot be parsed, so a real
     * address of 0 looks the same as a missing one.
     */
    public int getUnicastAddr() {
        if ( getMeshInfo() != null) {
            // unicast address is stored as a hex string
            try {
                // Parsing uses radix 16, so "00A1" gives 161 and "7fff" gives 32767. A null
                // address, an invalid string, or one above 7fffffff such as "80000000" throws
                // NumberFormatException and ends up as 0.
                return Integer.parseInt(getMeshInfo().getUnicastAddr(), 16);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field, rendering nested maps, lists and child objects through their own
        // toString.
        return "TSDevice{" +
                "id='" + id + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", deviceType=" + deviceType +
                ", deviceName='" + deviceName + '\'' +
                ", model='" + model + '\'' +
                ", gatewayUid='" + gatewayUid + '\'' +
                ", companyId='" + companyId + '\'' +
                ", productId='" + productId + '\'' +
                ", extAddr='" + extAddr + '\'' +
                ", online=" + online +
                ", deviceFields=" + deviceFields +
                ", pointDataMap=" + pointDataMap +
                ", pointDataList=" + pointDataList +
                ", deviceVersions=" + deviceVersions +
                ", roomId='" + roomId + '\'' +
                ", roomName='" + roomName + '\'' +
                ", lineType=" + lineType +
                ", imagePath='" + imagePath + '\'' +
                ", onoff=" + onoff +
                ", quickSwitchConfigDataMap=" + quickSwitchConfigDataMap +
                ", meshInfo=" + meshInfo +
                ", gateway=" + gateway +
                ", marketOpens=" + marketOpens +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout. readFromParcel and the Parcel constructor read
        // the same fields in the same order, so any new field must take the same position in all
        // three.
        dest.writeString(this.id);
        dest.writeString(this.deviceNo);
        dest.writeInt(this.deviceType);
        dest.writeString(this.deviceName);
        dest.writeString(this.model);
        dest.writeString(this.gatewayUid);
        dest.writeString(this.companyId);
        dest.writeString(this.productId);
        dest.writeString(this.extAddr);
        dest.writeInt(this.online);
        // Child objects go through writeParcelable, which also records their class so they can be
        // recreated with the class loader passed on read. A null child is read back as null.
        dest.writeParcelable(this.deviceFields, flags);
        // The maps are written as generic Parcel values and read back with TSAttribute's class
        // loader. The lists below use writeTypedList and are rebuilt through each element type's
        // CREATOR.
        dest.writeMap(this.pointDataMap);
        dest.writeTypedList(this.pointDataList);
        dest.writeTypedList(this.deviceVersions);
        dest.writeString(this.roomId);
        dest.writeString(this.roomName);
        dest.writeInt(this.lineType);
        dest.writeString(this.imagePath);
        // onoff travels as a single byte, 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(this.onoff ? (byte) 1 : (byte) 0);
        dest.writeMap(this.quickSwitchConfigDataMap);
        dest.writeParcelable(this.meshInfo, flags);
        dest.writeParcelable(this.gateway, flags);
        dest.writeTypedList(this.marketOpens);
        dest.writeString(this.url);
    }

    /**
     * Refills this existing object from a parcel in the writeToParcel order. It repeats the Parcel
     * constructor step for step, so the two must change together.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readString();
        this.deviceNo = source.readString();
        this.deviceType = source.readInt();
        this.deviceName = source.readString();
        this.model = source.readString();
        this.gatewayUid = source.readString();
        this.companyId = source.readString();
        this.productId = source.readString();
        this.extAddr = source.readString();
        this.online = source.readInt();
        this.deviceFields = source.readParcelable(TSDeviceField.class.getClassLoader());
        // Each collection field is replaced by a new empty instance before it is filled. After
        // reading, none of them is null, and any map or list held before is dropped, not merged.
        this.pointDataMap = new HashMap<String, TSAttribute>();
        source.readMap(this.pointDataMap, TSAttribute.class.getClassLoader());
        this.pointDataList = new ArrayList<TSAttribute>();
        source.readTypedList(this.pointDataList, TSAttribute.CREATOR);
        this.deviceVersions = new ArrayList<TSDeviceVersion>();
        source.readTypedList(this.deviceVersions, TSDeviceVersion.CREATOR);
        this.roomId = source.readString();
        this.roomName = source.readString();
        this.lineType = source.readInt();
        this.imagePath = source.readString();
        this.onoff = source.readByte() != 0;
        this.quickSwitchConfigDataMap = new HashMap<String, TSAttribute>();
        source.readMap(this.quickSwitchConfigDataMap, TSAttribute.class.getClassLoader());
        this.meshInfo = source.readParcelable(TSDeviceMeshInfo.class.getClassLoader());
        this.gateway = source.readParcelable(TSDeviceGateway.class.getClassLoader());
        this.marketOpens = new ArrayList<TSMarketOpen>();
        source.readTypedList(this.marketOpens, TSMarketOpen.CREATOR);
        this.url = source.readString();
    }

    /**
     * Leaves every field at its default: object fields null, ints 0 and onoff false.
     */
    public TSDevice() {
    }

    /**
     * Used by CREATOR; reads the fields in exactly the order writeToParcel wrote them.
     */
    protected TSDevice(Parcel in) {
        this.id = in.readString();
        this.deviceNo = in.readString();
        this.deviceType = in.readInt();
        this.deviceName = in.readString();
        this.model = in.readString();
        this.gatewayUid = in.readString();
        this.companyId = in.readString();
        this.productId = in.readString();
        this.extAddr = in.readString();
        this.online = in.readInt();
        this.deviceFields = in.readParcelable(TSDeviceField.class.getClassLoader());
        this.pointDataMap = new HashMap<String, TSAttribute>();
        in.readMap(this.pointDataMap, TSAttribute.class.getClassLoader());
        this.pointDataList = new ArrayList<TSAttribute>();
        in.readTypedList(this.pointDataList, TSAttribute.CREATOR);
        this.deviceVersions = new ArrayList<TSDeviceVersion>();
        in.readTypedList(this.deviceVersions, TSDeviceVersion.CREATOR);
        this.roomId = in.readString();
        this.roomName = in.readString();
        this.lineType = in.readInt();
        this.imagePath = in.readString();
        this.onoff = in.readByte() != 0;
        this.quickSwitchConfigDataMap = new HashMap<String, TSAttribute>();
        in.readMap(this.quickSwitchConfigDataMap, TSAttribute.class.getClassLoader());
        this.meshInfo = in.readParcelable(TSDeviceMeshInfo.class.getClassLoader());
        this.gateway = in.readParcelable(TSDeviceGateway.class.getClassLoader());
        this.marketOpens = new ArrayList<TSMarketOpen>();
        in.readTypedList(this.marketOpens, TSMarketOpen.CREATOR);
        this.url = in.readString();
    }

    /**
     * Lets Parcel reads in other classes, such as readParcelable or readTypedList with this
     * CREATOR, recreate TSDevice instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TSDevice> CREATOR = new Parcelable.Creator<TSDevice>() {
        @Override
        public TSDevice createFromParcel(Parcel source) {
            return new TSDevice(source);
        }

        @Override
        public TSDevice[] newArray(int size) {
            return new TSDevice[size];
        }
    };
}
