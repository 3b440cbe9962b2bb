/*
 * Carries the settings for one scene: speed, style, parm, two colour slots each with a number and
 * a String, tempValue, direction and shape. The object passes through a Parcel as ten values in a
 * fixed order: eight ints and two Strings, with the Strings in positions five and seven. The
 * Parcel constructor and writeToParcel must list them identically, and any new field must be
 * appended to both at the same position.
 */
package com.velrivik.tsmartlightlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneInfoBean implements Parcelable {
    private int speed;
    private int style;
    private int parm;
    private int color1Number;
    private String color1;
    private int color2Number;
    private String color2;
    private int tempValue;
    private int direction;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    /**
     * Declared after its accessors, but it still takes part in parceling as the last value written
     * and read.
     */
    private int shape;

    public SceneInfoBean() {
    }

    /**
     * Reading in a different order than writeToParcel would put a String read where an int was
     * written and corrupt every later field.
     */
    protected SceneInfoBean(Parcel in) {
        speed = in.readInt();
        style = in.readInt();
        parm = in.readInt();
        color1Number = in.readInt();
        // A null color1 or color2 round-trips as null because Parcel.writeString accepts null.
        color1 = in.readString();
        color2Number = in.readInt();
        color2 = in.readString();
        tempValue = in.readInt();
        direction = in.readInt();
        shape = in.readInt();
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getParm() {
        return parm;
    }

    public void setParm(int parm) {
        this.parm = parm;
    }

    public int getColor1Number() {
        return color1Number;
    }

    public void setColor1Number(int color1Number) {
        this.color1Number = color1Number;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public int getColor2Number() {
        return color2Number;
    }

    public void setColor2Number(int color2Number) {
        this.color2Number = color2Number;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public int getTempValue() {
        return tempValue;
    }

    public void setTempValue(int tempValue) {
        this.tempValue = tempValue;
    }

    /**
     * Android finds this factory through the field named CREATOR when it unmarshals the object, so
     * the name must stay.
     */
    public static final Creator<SceneInfoBean> CREATOR = new Creator<SceneInfoBean>() {
        @Override
        public SceneInfoBean createFromParcel(Parcel in) {
            return new SceneInfoBean(in);
        }

        @Override
        public SceneInfoBean[] newArray(int size) {
            return new SceneInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes in the same order the Parcel constructor reads, ending with direction and shape.
        parcel.writeInt(speed);
        parcel.writeInt(style);
        parcel.writeInt(parm);
        parcel.writeInt(color1Number);
        parcel.writeString(color1);
        parcel.writeInt(color2Number);
        parcel.writeString(color2);
        parcel.writeInt(tempValue);
        parcel.writeInt(direction);
        parcel.writeInt(shape);
    }


}
