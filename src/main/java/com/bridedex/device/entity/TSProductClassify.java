/*
 * Holds one product classify and its list of sub-classifies, carries it between Android components
 * through Parcel, and converts the list to and from JSON text for one database column.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: classifyName,
 * then the typed list. The typed list is rebuilt through TSProductSubClassify.CREATOR. The nested
 * converter is what a DAO uses to store the list in one column and to rebuild it on read.
 */
package com.bridedex.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridedex.core.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * A product classify of /product/allClassify/list with its sub-classifies. TSProductClassifyDao
 * caches it, one row per classifyName, with the sub-classifies stored as JSON text.
 */
public class TSProductClassify implements Parcelable {
    private String classifyName;
    /**
     * May be null; the parcel code and the converter both keep null as null rather than turning it
     * into an empty list.
     */
    private List<TSProductSubClassify> subClassifies;

    public TSProductClassify() {
    }

    /**
     * Used by the DAO's readEntity with values already read from a cursor row.
     */
    public TSProductClassify(String classifyName, List<TSProductSubClassify> subClassifies) {
        this.classifyName = classifyName;
        this.subClassifies = subClassifies;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public List<TSProductSubClassify> getSubClassifies() {
        return subClassifies;
    }

    public void setSubClassifies(List<TSProductSubClassify> subClassifies) {
        this.subClassifies = subClassifies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping the two writes would make the
        // reader take the name from the list's bytes.
        dest.writeString(this.classifyName);
        dest.writeTypedList(this.subClassifies);
    }

    protected TSProductClassify(Parcel in) {
        this.classifyName = in.readString();
        // Each element is rebuilt through TSProductSubClassify.CREATOR, so that class must read
        // its fields in the order it writes them.
        this.subClassifies = in.createTypedArrayList(TSProductSubClassify.CREATOR);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray when it needs an array of
     * this type.
     */
    public static final Creator<TSProductClassify> CREATOR = new Creator<TSProductClassify>() {
        @Override
        public TSProductClassify createFromParcel(Parcel source) {
            return new TSProductClassify(source);
        }

        @Override
        public TSProductClassify[] newArray(int size) {
            return new TSProductClassify[size];
        }
    };

    /**
     * Maps the sub-classify list to a single TEXT column as Gson JSON. Null stays null in both
     * directions.
     */
    public static class SubClassifiesConverter implements PropertyConverter<List<TSProductSubClassify>, String> {
        /**
         * One Gson instance per converter, reused for every conversion that converter makes.
         */
        private Gson gson = GsonUtils.builder();
        @Override
        public List<TSProductSubClassify> convertToEntityProperty(String databaseValue) {
            if (null == databaseValue){
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds TSProductSubClassify objects;
            // with a raw List the elements would come back as generic maps.
            Type type = new TypeToken<List<TSProductSubClassify>>(){}.getType();
            // Text that is not valid JSON for this type makes fromJson throw instead of returning
            // null.
            return gson.fromJson(databaseValue,type);
        }

        @Override
        public String convertToDatabaseValue(List<TSProductSubClassify> entityProperty) {
            return entityProperty == null ? null : gson.toJson(entityProperty);
        }
    }
}
