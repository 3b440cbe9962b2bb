/*
 * Caches one user's device list for one family as a greenDAO entity, and also carries it across
 * Android Parcels. The nested converter turns the device list into a JSON string for the database
 * column and back, using Gson. TSDeviceListCacheDao uses the three-argument constructor and the
 * converter when it reads rows.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridedex.core.entity.TSDevice;
import com.bridedex.core.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TSDeviceListCache implements Parcelable {
    private String userId;
    private String familyId;
    /**
     * Stored as a JSON text column in the database, and as a typed list when written to a parcel.
     */
    private List<TSDevice> list;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<TSDevice> getList() {
        return list;
    }

    public void setList(List<TSDevice> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.familyId);
        // A null list round-trips as null through writeTypedList and createTypedArrayList.
        dest.writeTypedList(this.list);
    }

    public void readFromParcel(Parcel source) {
        this.userId = source.readString();
        this.familyId = source.readString();
        this.list = source.createTypedArrayList(TSDevice.CREATOR);
    }

    public TSDeviceListCache() {
    }

    /**
     * TSDeviceListCacheDao.readEntity calls this to build an entity from one cursor row.
     */
    public TSDeviceListCache(String userId, String familyId, List<TSDevice> list) {
        this.userId = userId;
        this.familyId = familyId;
        this.list = list;
    }

    protected TSDeviceListCache(Parcel in) {
        this.userId = in.readString();
        this.familyId = in.readString();
        this.list = in.createTypedArrayList(TSDevice.CREATOR);
    }

    public static final Creator<TSDeviceListCache> CREATOR = new Creator<TSDeviceListCache>() {
        @Override
        public TSDeviceListCache createFromParcel(Parcel source) {
            return new TSDeviceListCache(source);
        }

        @Override
        public TSDeviceListCache[] newArray(int size) {
            return new TSDeviceListCache[size];
        }
    };

    /**
     * Each converter keeps its own Gson from GsonUtils.builder, so any serialization settings made
     * there apply to both directions.
     */
    public static class DeviceListCacheConverter implements PropertyConverter<List<TSDevice>, String> {
        private Gson gson = GsonUtils.builder();
        @Override
        public List<TSDevice> convertToEntityProperty(String databaseValue) {
            // A SQL NULL stays null rather than being parsed, which keeps null and an empty list
            // distinct: an empty list is stored as "[]".
            if (null == databaseValue){
                return null;
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TSDevice objects and not generic maps.
            Type type = new TypeToken<List<TSDevice>>(){}.getType();
            return gson.fromJson(databaseValue,type);
        }

        @Override
        public String convertToDatabaseValue(List<TSDevice> entityProperty) {
            return entityProperty == null ? null : gson.toJson(entityProperty);
        }
    }

}
