/*
 * Mutable record of one country. It can be built from all ten values, built empty and filled by
 * setters, or rebuilt from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order and types, since a Parcel is read back strictly in sequence. CREATOR is the hook
 * Android uses to rebuild it from a Bundle or Intent extra.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region the account can be registered in, cached in table "TSCOUNTRY" by TSCountryDao.
 */
public class TSCountry implements Parcelable {

    private String id;
    private String nameEn;
    private String nameZh;
    private String countryCode;
    /**
     * A plain int, so it is 0 when unset, unlike the String fields, which stay null.
     */
    private int countryPhoneCode;
    private String nameInternationalAbbr;
    private String language;
    private String zone;
    private String timeZone;
    private String word;

    /**
     * Arguments follow the field order. Nine of them are Strings, so callers can swap two by
     * position without a compile error.
     */
    public TSCountry(String id, String nameEn, String nameZh, String countryCode, int countryPhoneCode, String nameInternationalAbbr, String language, String zone, String timeZone, String word) {
        this.id = id;
        this.nameEn = nameEn;
        this.nameZh = nameZh;
        this.countryCode = countryCode;
        this.countryPhoneCode = countryPhoneCode;
        this.nameInternationalAbbr = nameInternationalAbbr;
        this.language = language;
        this.zone = zone;
        this.timeZone = timeZone;
        this.word = word;
    }

    /**
     * Leaves every String null and countryPhoneCode 0 until setters run.
     */
    public TSCountry() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameZh() {
        return nameZh;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public void setCountryPhoneCode(int countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public String getNameInternationalAbbr() {
        return nameInternationalAbbr;
    }

    public void setNameInternationalAbbr(String nameInternationalAbbr) {
        this.nameInternationalAbbr = nameInternationalAbbr;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * 0: the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values in field order: the phone code as an int, the rest as Strings that may be
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nameEn);
        dest.writeString(this.nameZh);
        dest.writeString(this.countryCode);
        dest.writeInt(this.countryPhoneCode);
        dest.writeString(this.nameInternationalAbbr);
        dest.writeString(this.language);
        dest.writeString(this.zone);
        dest.writeString(this.timeZone);
        dest.writeString(this.word);
    }

    /**
     * Reads the ten values in the same order writeToParcel wrote them. A new field must go in the
     * same place in both, or later values land in the wrong fields.
     */
    protected TSCountry(Parcel in) {
        this.id = in.readString();
        this.nameEn = in.readString();
        this.nameZh = in.readString();
        this.countryCode = in.readString();
        this.countryPhoneCode = in.readInt();
        this.nameInternationalAbbr = in.readString();
        this.language = in.readString();
        this.zone = in.readString();
        this.timeZone = in.readString();
        this.word = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling. Without it, reading a
     * TSCountry from a Bundle fails.
     */
    public static final Creator<TSCountry> CREATOR = new Creator<TSCountry>() {
        @Override
        public TSCountry createFromParcel(Parcel source) {
            return new TSCountry(source);
        }

        @Override
        public TSCountry[] newArray(int size) {
            return new TSCountry[size];
        }
    };
}
