/*
 * Captures one log entry, with its tag, message and level, together with the time and the thread
 * it was created on, and carries it through an Android Parcel. The fields are public and also have
 * getters and setters, so either route changes the same state.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TSLogInfo implements Parcelable {

    public String tag;
    public long millis;
    public int level;
    public String message;
    public long threadId;
    public String threadName;

    /**
     * Stamps the wall-clock time in milliseconds and the id and name of the calling thread. The
     * entry must therefore be built on the thread that is logging; building it later or on another
     * thread records the wrong time and thread.
     */
    public TSLogInfo(String tag, String message, int level) {
        this.tag = tag;
        this.level = level;
        this.message = message;
        this.millis = System.currentTimeMillis();
        this.threadId = Thread.currentThread().getId();
        this.threadName = Thread.currentThread().getName();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeLong(this.millis);
        dest.writeInt(this.level);
        dest.writeString(this.message);
        dest.writeLong(this.threadId);
        dest.writeString(this.threadName);
    }

    /**
     * Reads back in the order writeToParcel writes: string, long, int, string, long, string. A
     * mismatch in type or order shifts every later value.
     */
    public void readFromParcel(Parcel source) {
        this.tag = source.readString();
        this.millis = source.readLong();
        this.level = source.readInt();
        this.message = source.readString();
        this.threadId = source.readLong();
        this.threadName = source.readString();
    }

    /**
     * Restores the sender's time and thread values instead of stamping new ones, so a received
     * entry still shows where it was first made.
     */
    protected TSLogInfo(Parcel in) {
        this.tag = in.readString();
        this.millis = in.readLong();
        this.level = in.readInt();
        this.message = in.readString();
        this.threadId = in.readLong();
        this.threadName = in.readString();
    }

    public static final Parcelable.Creator<TSLogInfo> CREATOR = new Parcelable.Creator<TSLogInfo>() {
        @Override
        public TSLogInfo createFromParcel(Parcel source) {
            return new TSLogInfo(source);
        }

        @Override
        public TSLogInfo[] newArray(int size) {
            return new TSLogInfo[size];
        }
    };
}
