/*
 * Holds an access token, a refresh token and an integer login mode, with value equality over all
 * three fields, and carries them through an Android Parcel.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TSToken implements Parcelable {

    private String token;
    private String refreshToken;
    private int loginMode;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass instead of using instanceof, so a subclass instance never equals a
        // TSToken even when the fields match.
        if (o == null || getClass() != o.getClass()) return false;
        TSToken tsToken = (TSToken) o;
        return loginMode == tsToken.loginMode && Objects.equals(token, tsToken.token) && Objects.equals(refreshToken, tsToken.refreshToken);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, with null strings counting as 0, so
        // equal tokens get the same hash. For example, with both strings null and loginMode 2:
        // 31*(31*0+0)+2 = 2.
        int result = token != null ? token.hashCode() : 0;
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        result = 31 * result + loginMode;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel and the Parcel constructor read string, string, int in this same order.
        dest.writeString(this.token);
        dest.writeString(this.refreshToken);
        dest.writeInt(this.loginMode);
    }

    /**
     * Refilling an existing instance changes its hashCode, so do it before the object goes into a
     * hash-based collection.
     */
    public void readFromParcel(Parcel source) {
        this.token = source.readString();
        this.refreshToken = source.readString();
        this.loginMode = source.readInt();
    }

    public TSToken() {
    }

    protected TSToken(Parcel in) {
        this.token = in.readString();
        this.refreshToken = in.readString();
        this.loginMode = in.readInt();
    }

    public static final Parcelable.Creator<TSToken> CREATOR = new Parcelable.Creator<TSToken>() {
        @Override
        public TSToken createFromParcel(Parcel source) {
            return new TSToken(source);
        }

        @Override
        public TSToken[] newArray(int size) {
            return new TSToken[size];
        }
    };
}
