/*
 * Represents one typed attribute made of an index, a name, a length, an integer type code from
 * DataTypeEnum and a value held as Object, plus a separate name-keyed map of nested attributes and
 * an operator code. Factory methods choose the type code and work out the length. The getAs
 * methods read the value back by parsing its string form, so a boxed number and a numeric string
 * behave alike. The Parcelable code writes and reads the value in a form chosen by the type code,
 * and the writer, readFromParcel and the Parcel constructor must keep the same field order and
 * branches.
 */
package com.bridedex.core.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.velrivik.lib.itv.Tools;
import com.bridedex.core.constant.DataTypeEnum;
import com.bridedex.core.utils.TSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TSAttribute implements Parcelable {
    /**
     * 属性索引值
     */
    private int i;
    /**
     * 属性名
     */
    private String n;
    /**
     * 属性值'长度
     */
    private int len;
    /**
     * 属性类型
     */
    private int t;
    /**
     * 属性值
     */
    private Object v;
    /**
     * 结构体属性(TSStruct)中的每个属性使用此Map进行数据管理
     */
    private Map<String, TSAttribute> structs = new HashMap<>();
    /**
     * 结构体属性操作
     */
    private int operator;

    /**
     * Private, so instances come only from the factories or from a Parcel; until set, fields keep
     * 0, null or the empty structs map.
     */
    private TSAttribute() {

    }

    public static TSAttribute newTSAttribute() {
        return new TSAttribute();
    }

    /**
     * Sets len only for VARCHAR, as a character count, and for BYTE_ARRAY. A BYTE_ARRAY string
     * counts two characters per byte, so "0A1B" gives 2, while a byte[] gives its own length.
     * Other types leave len at 0, and for these two types value must be non-null.
     */
    public static TSAttribute newTSAttribute(int index, DataTypeEnum dataType, Object value) {
        TSAttribute attribute = new TSAttribute();
        attribute.setI(index);
        attribute.setT(dataType.getValue());
        attribute.setV(value);
        if (DataTypeEnum.VARCHAR == dataType) {
            attribute.setLen(value.toString().length());
        } else if (DataTypeEnum.BYTE_ARRAY == dataType) {
            if (value instanceof String) {
                attribute.setLen(value.toString().length() / 2);
            } else {
                attribute.setLen(((byte[]) value).length);
            }

        }
        return attribute;
    }

    public static TSAttribute newByteArrayAttribute(int index, byte[] value) {
        // Stores the string returned by Tools.bytesToHexString instead of the array, so
        // newTSAttribute takes the String branch and halves the string's length for len.
        return newTSAttribute(index, DataTypeEnum.BYTE_ARRAY, Tools.bytesToHexString(value));
    }

    /**
     * The unsigned factories take a wider Java type than the stored width, so an unsigned byte
     * such as 200 fits in a short, and an unsigned int above Integer.MAX_VALUE fits in a long.
     */
    public static TSAttribute newByteAttribute(int index, short value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.BYTE, value);
    }

    public static TSAttribute newSignedByteAttribute(int index, byte value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.SIGNED_BYTE, value);
    }

    public static TSAttribute newShortAttribute(int index, int value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.SHORT, value);
    }

    public static TSAttribute newSignedShortAttribute(int index, short value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.SIGNED_SHORT, value);
    }

    public static TSAttribute newIntAttribute(int index, long value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.INT, value);
    }

    public static TSAttribute newSignedIntAttribute(int index, int value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.SIGNED_INT, value);
    }

    public static TSAttribute newFloatAttribute(int index, float value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.FLOAT, value);
    }

    public static TSAttribute newStringAttribute(int index, String value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.VARCHAR, value);
    }

    public static TSAttribute newBoolAttribute(int index, boolean value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.BOOL, value);
    }

    /**
     * Stores an int under the BOOL type; getAsBool then reads 1 as true and any other number as
     * false.
     */
    public static TSAttribute newBoolIntAttribute(int index, int value) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.BOOL, value);
    }

    /**
     * The list itself becomes the value with len left at 0, and getAsStructList later returns this
     * same list.
     */
    public static TSAttribute newStructAttribute(int index, List<TSAttribute> attributeList) {
        return TSAttribute.newTSAttribute(index, DataTypeEnum.STRUCT, attributeList);
    }

    public String getAsString() {
        // Null reads as the empty string, and the VARCHAR and BYTE_ARRAY parcel branches write
        // that string.
        return v == null ? "" : v.toString();
    }

    /**
     * Like the other numeric getters, parses toString() of the value. It logs and returns 0 on a
     * parse failure or an out-of-range number, so a stored 200 gives 0.
     */
    public byte getAsSignedByte() {
        if (v != null) {
            try {
                return Byte.parseByte(v.toString());
            } catch (NumberFormatException e) {
                TSLogger.e(e.toString(), "T-Smart");
            }
        }
        return 0;
    }

    public int getAsUnsignedByte() {
        // Goes through the int parser, so a stored 200 comes back as 200 instead of failing as a
        // signed byte.
        return getAsSignedInt();
    }

    public short getAsSignedShort() {
        if (v != null) {
            try {
                return Short.parseShort(v.toString());
            } catch (NumberFormatException e) {
                TSLogger.e(e.toString(), "T-Smart");
            }
        }
        return 0;
    }

    public int getAsUnsignedShort() {
        return getAsSignedInt();
    }

    /**
     * A float value fails here: 3.5f gives "3.5", parseInt throws, and 0 is returned.
     */
    public int getAsSignedInt() {
        if (v != null) {
            try {
                return Integer.parseInt(v.toString());
            } catch (NumberFormatException e) {
                TSLogger.e(e.toString(), "T-Smart");
            }
        }
        return 0;
    }

    public long getAsUnsignedInt() {
        if (v != null) {
            try {
                return Long.parseLong(v.toString());
            } catch (NumberFormatException e) {
                TSLogger.e(e.toString(), "T-Smart");
            }
        }
        return 0;
    }

    public float getAsFloat() {
        if (v != null) {
            try {
                return Float.parseFloat(v.toString());
            } catch (NumberFormatException e) {
                TSLogger.e(e.toString(), "T-Smart");
            }
        }
        return 0;
    }

    public byte[] getAsByeArray() {
        return v != null ? Tools.hexStringToBytes(v.toString()) : new byte[0];
    }

    /**
     * Tries a number first, so "1" is true and "0" or "2" is false. Text such as "true" fails
     * parseInt and goes to parseBoolean, which is true only for "true" in any letter case.
     */
    public boolean getAsBool() {
        if (v != null) {
            try {
                return Integer.parseInt(v.toString()) == 1;
            } catch (NumberFormatException e) {
                // not numeric, fall back to "true"/"false" parsing
            }
            return Boolean.parseBoolean(v.toString());
        }
        return false;
    }

    /**
     * A Boolean maps to 1 or 0. Anything else goes through getAsSignedByte, so an int 1 gives 1,
     * but the String "true" gives 0 because parseByte fails.
     */
    public int getAsBoolInt() {
        if (this.v instanceof Boolean) {
            return this.getAsBool() ? 1 : 0;
        } else {
            return this.getAsSignedByte();
        }
    }

    @SuppressWarnings("unchecked")
    public List<TSAttribute> getAsStructList() {
        // A List value is returned as the same instance, so changes to it change this attribute. A
        // HashMap value becomes a new list of only its TSAttribute values, in the map's iteration
        // order. Any other value, including null or a Map that is not a HashMap, gives null.
        if (v instanceof List) {
            Log.e("111111111111", "333333333333333333");
            return (List<TSAttribute>) v;
        } else if (v instanceof HashMap) {
            List<TSAttribute> attributeList = new ArrayList<>();
            for (Object attribute : ((HashMap) v).values()) {
                if (attribute instanceof TSAttribute) {
                    attributeList.add((TSAttribute) attribute);
                }
            }
            return attributeList;
        }
        return null;
    }

    public Map<String, TSAttribute> getAsStructMap() {
        // Reads the separate structs map, not v, and reports an empty map as null so callers check
        // only one case.
        return (structs != null && !structs.isEmpty()) ? structs : null;
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    public Map<String, TSAttribute> getStructs() {
        return structs;
    }

    public void setStructs(Map<String, TSAttribute> structs) {
        this.structs = structs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.i);
        dest.writeString(this.n);
        dest.writeInt(this.len);
        dest.writeInt(this.t);

        // Wire form per type: unsigned byte, both shorts and signed int go as int, unsigned int as
        // long, signed byte as byte, bool as byte 1 or 0, string and byte array as string. A type
        // code outside these branches writes no value, and the readers skip it in the same way, so
        // operator stays aligned. The structs map is not written.
        if (t == DataTypeEnum.VARCHAR.getValue()) {
            dest.writeString(this.getAsString());
        } else if (t == DataTypeEnum.BYTE.getValue()) {
            dest.writeInt(this.getAsUnsignedByte());
        } else if (t == DataTypeEnum.SIGNED_SHORT.getValue()) {
            dest.writeInt(this.getAsSignedShort());
        } else if (t == DataTypeEnum.SIGNED_INT.getValue()) {
            dest.writeInt(this.getAsSignedInt());
        } else if (t == DataTypeEnum.SHORT.getValue()) {
            dest.writeInt(this.getAsUnsignedShort());
        } else if (t == DataTypeEnum.INT.getValue()) {
            dest.writeLong(this.getAsUnsignedInt());
        } else if (t == DataTypeEnum.FLOAT.getValue()) {
            dest.writeFloat(this.getAsFloat());
        } else if (t == DataTypeEnum.SIGNED_BYTE.getValue()) {
            dest.writeByte(this.getAsSignedByte());
        } else if (t == DataTypeEnum.BYTE_ARRAY.getValue()) {
            dest.writeString(this.getAsString());
        } else if (t == DataTypeEnum.BOOL.getValue()) {
            dest.writeByte((byte) (this.getAsBool() ? 1 : 0));
        } else if (t == DataTypeEnum.STRUCT.getValue()) {
            // writeValue keeps a list or map as one, so the readers' readValue gives it back.
            if (v instanceof List || v instanceof Map) {
                dest.writeValue(this.v);
            } else {
                dest.writeValue(this.getAsString());
            }
        }

        dest.writeInt(this.operator);
    }

    public void readFromParcel(Parcel source) {
        this.i = source.readInt();
        this.n = source.readString();
        this.len = source.readInt();
        this.t = source.readInt();

        // Mirrors the writer branch for branch. Values come back in their wire type, so a
        // SIGNED_SHORT becomes an Integer and a BOOL built by newBoolIntAttribute becomes a
        // Boolean; the getters still work because they parse toString().
        if (t == DataTypeEnum.VARCHAR.getValue()) {
            this.v = source.readString();
        } else if (t == DataTypeEnum.BYTE.getValue()) {
            this.v = source.readInt();
        } else if (t == DataTypeEnum.SIGNED_SHORT.getValue()) {
            this.v = source.readInt();
        } else if (t == DataTypeEnum.SIGNED_INT.getValue()) {
            this.v = source.readInt();
        } else if (t == DataTypeEnum.SHORT.getValue()) {
            this.v = source.readInt();
        } else if (t == DataTypeEnum.INT.getValue()) {
            this.v = source.readLong();
        } else if (t == DataTypeEnum.FLOAT.getValue()) {
            this.v = source.readFloat();
        } else if (t == DataTypeEnum.SIGNED_BYTE.getValue()) {
            this.v = source.readByte();
        } else if (t == DataTypeEnum.BYTE_ARRAY.getValue()) {
            this.v = source.readString();
        } else if (t == DataTypeEnum.BOOL.getValue()) {
            this.v = source.readByte() == 1;
        } else if (t == DataTypeEnum.STRUCT.getValue()) {
            // The class loader lets readValue rebuild the TSAttribute elements held inside a list
            // or map.
            this.v = source.readValue(TSAttribute.class.getClassLoader());
        }

        this.operator = source.readInt();
    }

    /**
     * Makes the same reads as readFromParcel on a fresh object. The structs field initializer has
     * already run, so a parcelled attribute starts with an empty structs map.
     */
    protected TSAttribute(Parcel in) {
        this.i = in.readInt();
        this.n = in.readString();
        this.len = in.readInt();
        this.t = in.readInt();

        if (t == DataTypeEnum.VARCHAR.getValue()) {
            this.v = in.readString();
        } else if (t == DataTypeEnum.BYTE.getValue()) {
            this.v = in.readInt();
        } else if (t == DataTypeEnum.SIGNED_SHORT.getValue()) {
            this.v = in.readInt();
        } else if (t == DataTypeEnum.SIGNED_INT.getValue()) {
            this.v = in.readInt();
        } else if (t == DataTypeEnum.SHORT.getValue()) {
            this.v = in.readInt();
        } else if (t == DataTypeEnum.INT.getValue()) {
            this.v = in.readLong();
        } else if (t == DataTypeEnum.FLOAT.getValue()) {
            this.v = in.readFloat();
        } else if (t == DataTypeEnum.SIGNED_BYTE.getValue()) {
            this.v = in.readByte();
        } else if (t == DataTypeEnum.BYTE_ARRAY.getValue()) {
            this.v = in.readString();
        } else if (t == DataTypeEnum.BOOL.getValue()) {
            this.v = in.readByte() == 1;
        } else if (t == DataTypeEnum.STRUCT.getValue()) {
            this.v = in.readValue(TSAttribute.class.getClassLoader());
        }

        this.operator = in.readInt();
    }

    public static final Creator<TSAttribute> CREATOR = new Creator<TSAttribute>() {
        @Override
        public TSAttribute createFromParcel(Parcel source) {
            return new TSAttribute(source);
        }

        @Override
        public TSAttribute[] newArray(int size) {
            return new TSAttribute[size];
        }
    };

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }
}
