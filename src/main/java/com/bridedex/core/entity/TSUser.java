/*
 * Mutable record of the signed-in user: nine String fields plus three nested objects. For the
 * database, the nested objects go through the Gson-based converters and become JSON text. For
 * Parcels, the Strings are written in order and each nested object goes through writeParcelable.
 * That call records the object's class, so the Parcel constructor can rebuild it with that class's
 * loader. writeToParcel and the Parcel constructor must list the fields in the same order.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * The logged-in user, kept in table "TSUSER" by TSUserDao; the three object fields are stored as
 * JSON text through the nested converters.
 */
public class TSUser implements Parcelable {

    private String userId;
    private String userName;
    private String phone;
    private String email;
    private String companyId;
    private String country;
    private String province;
    private String prefecture;
    private String city;
    /**
     * These three are stored as JSON through the converters below and parceled with
     * writeParcelable, so each type must implement Parcelable.
     */
    private AppUserInfo appUserInfo;
    private RegistryAreaInfo registryAreaInfo;
    private TSToken tsToken;

    /**
     * Arguments follow the field order. The nine Strings come first and are easy to swap by
     * position.
     */
    public TSUser(String userId, String userName, String phone, String email, String companyId,
                  String country, String province, String prefecture, String city,
                  AppUserInfo appUserInfo, RegistryAreaInfo registryAreaInfo, TSToken tsToken) {
        this.userId = userId;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.companyId = companyId;
        this.country = country;
        this.province = province;
        this.prefecture = prefecture;
        this.city = city;
        this.appUserInfo = appUserInfo;
        this.registryAreaInfo = registryAreaInfo;
        this.tsToken = tsToken;
    }

    /**
     * Leaves every field null until setters run.
     */
    public TSUser() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public AppUserInfo getAppUserInfo() {
        return appUserInfo;
    }

    public void setAppUserInfo(AppUserInfo appUserInfo) {
        this.appUserInfo = appUserInfo;
    }

    public RegistryAreaInfo getRegistryAreaInfo() {
        return registryAreaInfo;
    }

    public void setRegistryAreaInfo(RegistryAreaInfo registryAreaInfo) {
        this.registryAreaInfo = registryAreaInfo;
    }

    public TSToken getTsToken() {
        return tsToken;
    }

    public void setTsToken(TSToken tsToken) {
        this.tsToken = tsToken;
    }

    /**
     * Stores a field as its JSON text and reads it back into the given class.
     */
    private abstract static class JsonConverter<T> implements PropertyConverter<T, String> {
        /**
         * Each converter owns a Gson with default settings, so JSON keys are the Java field names.
         */
        private final Gson gson = new Gson();
        /**
         * Kept because T is erased at runtime, and Gson needs the concrete class to know what to
         * build.
         */
        private final Class<T> type;

        JsonConverter(Class<T> type) {
            this.type = type;
        }

        @Override
        public T convertToEntityProperty(String databaseValue) {
            // Parses the column text into the target class, e.g. text stored for a TSToken comes
            // back as a new TSToken. Text that is not valid JSON makes Gson throw.
            return gson.fromJson(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(T entityProperty) {
            // Serializes the whole object, nested fields included, into one JSON string for the
            // column.
            return gson.toJson(entityProperty);
        }
    }

    /**
     * Public with a no-argument constructor, so it can be created from its class alone. The fixed
     * class argument picks the type Gson parses into.
     */
    public static class AppUserInfoConverter extends JsonConverter<AppUserInfo> {
        public AppUserInfoConverter() {
            super(AppUserInfo.class);
        }
    }

    /**
     * Same pattern as AppUserInfoConverter, bound to RegistryAreaInfo.
     */
    public static class RegistryAreaInfoConverter extends JsonConverter<RegistryAreaInfo> {
        public RegistryAreaInfoConverter() {
            super(RegistryAreaInfo.class);
        }
    }

    /**
     * Same pattern, bound to TSToken.
     */
    public static class TokenConverter extends JsonConverter<TSToken> {
        public TokenConverter() {
            super(TSToken.class);
        }
    }

    /**
     * 0: no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeString(this.companyId);
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.prefecture);
        dest.writeString(this.city);
        // writeParcelable accepts null and records the class name, so an absent nested object
        // comes back as null.
        dest.writeParcelable(this.appUserInfo, flags);
        dest.writeParcelable(this.registryAreaInfo, flags);
        dest.writeParcelable(this.tsToken, flags);
    }

    protected TSUser(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.companyId = in.readString();
        this.country = in.readString();
        this.province = in.readString();
        this.prefecture = in.readString();
        this.city = in.readString();
        // Each nested value is read with its own class's loader, in the order it was written.
        this.appUserInfo = in.readParcelable(AppUserInfo.class.getClassLoader());
        this.registryAreaInfo = in.readParcelable(RegistryAreaInfo.class.getClassLoader());
        this.tsToken = in.readParcelable(TSToken.class.getClassLoader());
    }

    /**
     * Looked up by the name CREATOR when Android rebuilds a TSUser from a Parcel.
     */
    public static final Creator<TSUser> CREATOR = new Creator<TSUser>() {
        @Override
        public TSUser createFromParcel(Parcel source) {
            return new TSUser(source);
        }

        @Override
        public TSUser[] newArray(int size) {
            return new TSUser[size];
        }
    };
}
