/*
 * Describes one typed data point of a product: its index, name, type code, length, range, step and
 * definition, plus a current value held as a plain Object. Static factories pair a value with a
 * DataTypeEnum type and fill in the length for text and byte-array types. The getAs methods read
 * the value back by parsing its toString text, so a value of any boxed type can be read as any
 * numeric kind. Parse failures are logged and turned into 0 or false instead of being thrown. The
 * Parcelable members carry the descriptive fields but not the value, so an instance rebuilt from a
 * parcel has a null value.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivik.lib.itv.Tools;
import com.bridedex.core.constant.DataTypeEnum;
import com.bridedex.core.utils.TSLogger;

public class TSStructsAttribute implements Parcelable {

    /**
     * 产品标识
     */
    private String productId;

    /**
     * 属性索引值
     */
    private int pointIndex;

    /**
     * 属性名称
     */
    private String pointName;

    /**
     * 数据会用到的长度
     */
    private int len;

    /**
     * 属性类型,请使用<code>DataTypeEnum</code> 所定义的类型赋值
     *
     * @see DataTypeEnum
     */
    private int pointType;

    /**
     * 属性的最大值
     */
    private double maxValue;

    /**
     * 属性的最小值
     **/
    private double minValue;

    /**
     * 每一步的步进
     **/
    private String step;

    /**
     * 属性定义
     **/
    private String pointAttribute;

    /**
     * 属性值
     **/
    private Object value;

    /**
     * 获取属性值
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置属性值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 获取属性字符串值
     */
    public String getAsString() {
        return this.value == null ? "" : this.value.toString();
    }

    /**
     * 获取一个字节
     */
    public byte getAsSignedByte() {
        try {
            // A null value gives 0. Text outside -128..127 or not a whole number, such as "200" or
            // "1.5", makes parseByte throw; the exception is logged and the method also returns 0.
            return this.value == null ? (byte) 0 : Byte.parseByte(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    /**
     * Parses as an int rather than a byte, so a value of 200 set by newByteAttribute reads back as
     * 200 here, while getAsSignedByte would give 0.
     */
    public int getAsUnsignedByte() {
        return this.getAsSignedInt();
    }

    public short getAsSignedShort() {
        try {
            return this.value == null ? 0 : Short.parseShort(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    public int getAsUnsignedShort() {
        return this.getAsSignedInt();
    }

    public int getAsSignedInt() {
        try {
            return this.value == null ? 0 : Integer.parseInt(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    /**
     * 获取一个long数值
     */
    public long getAsUnsignedInt() {
        try {
            // Parses as a long, so values above Integer.MAX_VALUE survive. For example, 4000000000
            // stored by newIntAttribute reads back correctly here, while getAsSignedInt would log
            // and return 0.
            return this.value == null ? 0 : Long.parseLong(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    /**
     * 获取一个浮点数
     */
    public float getAsFloat() {
        try {
            return this.value == null ? 0 : Float.parseFloat(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return 0;
    }

    /**
     * 将十六进制字符串值转为字节数组
     */
    public byte[] getAsByeArray() {
        // A null value gives an empty array instead of going through Tools.hexStringToBytes.
        return this.value == null ? new byte[0] : Tools.hexStringToBytes(this.value.toString());
    }

    /**
     * 获取一个布尔
     */
    public boolean getAsBool() {
        try {
            // parseBoolean returns true only for the text true, in any letter case. An attribute
            // made by newBoolIntAttribute with 1 therefore reads false here; use getAsBoolInt for
            // those attributes.
            return this.value == null ? false : Boolean.parseBoolean(this.value.toString());
        } catch (Exception e) {
            TSLogger.e(e.toString(), "T-Smart");
        }
        return false;
    }

    public int getAsBoolInt() {
        // Reads the value as a signed byte, so 1 from newBoolIntAttribute gives 1. A value made by
        // newBoolAttribute, whose text is true or false, fails to parse and gives 0.
        return this.getAsSignedByte();
    }

    /**
     * 为字节数组赋值
     */
    public static TSStructsAttribute newByteArrayAttribute(int piIndex, byte[] v) {
        // Stores the bytes as hex text, so the length is set through the String branch of
        // newTSStructsAttribute; for example, three bytes become six characters and a length of 3.
        return newTSStructsAttribute(piIndex, DataTypeEnum.BYTE_ARRAY, Tools.bytesToHexString(v));
    }

    /**
     * 为无符号字节赋值
     */
    public static TSStructsAttribute newByteAttribute(int piIndex, short v) {
        // Takes a short so the full unsigned byte range 0..255 fits; read it back with
        // getAsUnsignedByte.
        return newTSStructsAttribute(piIndex, DataTypeEnum.BYTE, v);
    }

    /**
     * 为有符号字节赋值
     */
    public static TSStructsAttribute newSignedByteAttribute(int piIndex, byte v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.SIGNED_BYTE, v);
    }

    /**
     * 为无符号短整型赋值
     */
    public static TSStructsAttribute newShortAttribute(int piIndex, int v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.SHORT, v);
    }

    /**
     * 为有符号短整型赋值
     */
    public static TSStructsAttribute newSignedShortAttribute(int piIndex, short v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.SIGNED_SHORT, v);
    }

    /**
     * 为整型赋值
     */
    public static TSStructsAttribute newIntAttribute(int piIndex, long v) {
        // Takes a long to hold unsigned 32-bit values; read it back with getAsUnsignedInt.
        return newTSStructsAttribute(piIndex, DataTypeEnum.INT, v);
    }

    /**
     * 为有符号整型赋值
     */
    public static TSStructsAttribute newSignedIntAttribute(int piIndex, int v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.SIGNED_INT, v);
    }

    /**
     * 为浮点型赋值
     */
    public static TSStructsAttribute newFloatAttribute(int piIndex, float v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.FLOAT, v);
    }

    public static TSStructsAttribute newStringAttribute(int piIndex, String v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.VARCHAR, v);
    }

    public static TSStructsAttribute newBoolAttribute(int piIndex, boolean v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.BOOL, v);
    }

    public static TSStructsAttribute newBoolIntAttribute(int piIndex, int v) {
        return newTSStructsAttribute(piIndex, DataTypeEnum.BOOL, v);
    }

    /**
     * Only VARCHAR and BYTE_ARRAY set len; every other type leaves it at 0. For those two types v
     * must not be null, since toString is called on it. A BYTE_ARRAY value that is not a String
     * must be a byte[], or the cast fails.
     */
    public static TSStructsAttribute newTSStructsAttribute(int piIndex, DataTypeEnum type, Object v) {
        TSStructsAttribute attribute = TSStructsAttribute();
        attribute.setPointIndex(piIndex);
        attribute.setPointType(type.getValue());
        attribute.setValue(v);
        if (DataTypeEnum.VARCHAR == type) {
            // Length is counted in characters of the text; for example, "abc" gives 3.
            attribute.setLen(v.toString().length());
        } else if (DataTypeEnum.BYTE_ARRAY == type) {
            // a hex string holds two characters per byte
            if (v instanceof String) {
                attribute.setLen(v.toString().length() / 2);
            } else {
                attribute.setLen(((byte[]) v).length);
            }
        }
        return attribute;
    }

    /**
     * Static factory with the same name as the class. Because the no-arg constructor is private,
     * this is how outside code gets an empty instance.
     */
    public static TSStructsAttribute TSStructsAttribute() {
        return new TSStructsAttribute();
    }

    private TSStructsAttribute() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPointAttribute() {
        return pointAttribute;
    }

    public void setPointAttribute(String pointAttribute) {
        this.pointAttribute = pointAttribute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value field is not written. The Parcel constructor reads these nine fields back in
        // this same order and with the same types.
        dest.writeString(this.productId);
        dest.writeInt(this.pointIndex);
        dest.writeString(this.pointName);
        dest.writeInt(this.len);
        dest.writeInt(this.pointType);
        dest.writeDouble(this.maxValue);
        dest.writeDouble(this.minValue);
        dest.writeString(this.step);
        dest.writeString(this.pointAttribute);
    }

    protected TSStructsAttribute(Parcel in) {
        this.productId = in.readString();
        this.pointIndex = in.readInt();
        this.pointName = in.readString();
        this.len = in.readInt();
        this.pointType = in.readInt();
        this.maxValue = in.readDouble();
        this.minValue = in.readDouble();
        this.step = in.readString();
        this.pointAttribute = in.readString();
    }

    public static final Creator<TSStructsAttribute> CREATOR = new Creator<TSStructsAttribute>() {
        @Override
        public TSStructsAttribute createFromParcel(Parcel source) {
            return new TSStructsAttribute(source);
        }

        @Override
        public TSStructsAttribute[] newArray(int size) {
            return new TSStructsAttribute[size];
        }
    };
}
