package com.velrivik.lib.itv;

import android.util.Log;

import com.bridedex.core.constant.DataTypeEnum;
import com.bridedex.core.entity.TSAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("ALL")
public class ITVTools {

    private final static String TAG = "ITV";

    /**
     * 基础数据解析
     *
     * @param data 数据字节
     * @return 返回数据对象
     */
    public static List<TSAttribute> getPoints(byte[] data) {
        List<TSAttribute> list = new ArrayList<>();
        Integer index = new Integer(0);
        try {
            // Any exception thrown while parsing is caught here, including an
            // ArrayIndexOutOfBoundsException from a truncated record. The caller then receives the
            // records decoded before the failure, or an empty list.
            getPoint(data, index, list, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, ex.getMessage());
        }

        return list;
    }


    /**
     * 依据品类定义对解析数据进行有效性校验
     *
     * @param data  数据字节
     * @param point 品类定义
     * @return 返回数据解析结果
     */
    public static List<TSAttribute> getPoints(byte[] data, Map<Integer, TSAttribute> point) {
        List<TSAttribute> list = new ArrayList<>();
        Integer index = new Integer(0);
        try {
            getPoint(data, index, list, point);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(TAG, ex.getMessage());
        }

        return list;
    }


    private static void getPoint(byte[] data, Integer index, List<TSAttribute> list, Map<Integer, TSAttribute> point) throws Exception {
        //获取数据总长度
        int sum = data.length;

        //判断数据有效性
        if (sum < 3) {
            Log.i(TAG, "no data to parse.");
            return;
        }

        // Each pass consumes one whole record and moves index past it. The loop ends when index
        // reaches the array end, and a record cut short makes arraycopy throw.
        while (index < sum) {
            TSAttribute attribute = TSAttribute.newTSAttribute();

            //解析 I
            byte[] _I = new byte[2];
            System.arraycopy(data, index, _I, 0, 2);
            index += 2;
            int I = Tools.byte2Int2(_I, 0);
            attribute.setI(I);

            //解析T
            byte[] _T = new byte[1];
            System.arraycopy(data, index, _T, 0, 1);
            index += 1;
            int T = Tools.byte2Int1(_T, 0);
            attribute.setT(T);


            //校验定义
            if (point != null && !point.isEmpty()) {
                //获取品类定义
                TSAttribute p = point.get(attribute.getI());
                //判断索引下标是否被定义
                if (p == null) {
                    throw new Exception("I = " + attribute.getI() + " is undefined");
                }

                //校验类型
                if (p.getT() != attribute.getT()) {
                    throw new Exception("I = " + attribute.getI() + ",T = " + attribute.getT() + " is not match");
                }
            }


            //获取数据类型枚举
            DataTypeEnum dataTypeEnum = DataTypeEnum.Companion.getDataType(attribute.getT());

            if (dataTypeEnum == null) {
                throw new Exception("T is null, index = " + index);
            }

            // Fixed-size types take their length from the enum; the variable-size ones overwrite
            // it below with the 2-byte L read from the stream.
            int L = dataTypeEnum.getLen();
            //可变长度， 重新获取长度值
            if (dataTypeEnum == DataTypeEnum.VARCHAR || dataTypeEnum == DataTypeEnum.BYTE_ARRAY || dataTypeEnum == DataTypeEnum.STRUCT) {
                byte[] _L = new byte[2];
                System.arraycopy(data, index, _L, 0, 2);
                index += 2;
                L = Tools.byte2Int2(_L, 0);
            }

            //L 不能为 0
            if (L == 0) {
                // A zero length is rejected for every type, so an empty VARCHAR or BYTE_ARRAY
                // record also aborts parsing.
                throw new Exception("L is null, index = " + index);
            }

            //解析数据值
            byte[] _V = new byte[L];
            System.arraycopy(data, index, _V, 0, L);

            // Example: a VARCHAR record with L = 3 takes 2 + 1 + 2 + 3 = 8 bytes, so index ends 8
            // past where the record started.
            index += L;

            //获取数据值
            Object V = getValue(_V, dataTypeEnum);
            attribute.setV(V);

            list.add(attribute);
        }
    }


    /**
     * 依据字节获取数据值
     */
    private static Object getValue(byte[] _V, DataTypeEnum type) {
        // Maps each type to a Java value. SIGNED_BYTE and BOOL share the signed one-byte read, and
        // a type without a case yields null.
        switch (type) {
            case BYTE:
                return Tools.byte2Int1(_V, 0);
            case SHORT:
                return Tools.byte2Int2(_V, 0);
            case SIGNED_BYTE:
            case BOOL:
                return Tools.signedByte2Int1(_V, 0);
            case SIGNED_SHORT:
                return Tools.signedByte2Int2(_V, 0);
            case SIGNED_INT:
                return Tools.bytes2Int21(_V, 0);
            case INT:
                return Tools.getUnsignedIntt(_V, 0);
            case FLOAT:
                return Tools.byte2float(_V, 0);
            case VARCHAR:
                return Tools.bytesToString(_V);
            case BYTE_ARRAY:
                return Tools.bytesToHexString(_V);
            case STRUCT:
                // A STRUCT's bytes are decoded again as a nested record list, without the
                // definition map. Any error inside is caught by that inner getPoints call, leaving
                // a partial nested list.
                return ITVTools.getPoints(_V);
            default:
                return null;
        }
    }

    /**
     * 将数据对象转换为16进制字符串
     */
    @Deprecated
    public static String parseHex(List<TSAttribute> list) {
        return parseHex(list, null);
    }

    /**
     * 依据品类定义对数据转换为 16 进制字符串
     */
    public static String parseHex(List<TSAttribute> list, Map<Integer, TSAttribute> map) {
        byte[] result = parseByteArray(list, map);
        // A null array, from an empty list or a rejected record, becomes a null string rather than
        // an empty one.
        if (result != null) {
            return Tools.bytesToHexString(result);
        }

        return null;
    }

    /**
     * 将数据对象转换为Base64字符串
     */
    public static String parseBase64(List<TSAttribute> list) {

        return parseBase64(list, null);
    }

    /**
     * 依据品类定义对数据转换为 Base64字符串
     */
    public static String parseBase64(List<TSAttribute> list, Map<Integer, TSAttribute> map) {
        byte[] result = parseByteArray(list, map);
        if (result != null) {
            return Base64Util.encodeToString(result);
        }

        return null;
    }

    /**
     * 将数据对象转换为字节数组
     */
    public static byte[] parseByteArray(List<TSAttribute> list) {

        return parseByteArray(list, null);
    }


    /**
     * 依据品类定义对数据转化为字节数组
     */
    public static byte[] parseByteArray(List<TSAttribute> list, Map<Integer, TSAttribute> map) {
        // Starting from null means an empty list returns null, not an empty array.
        byte[] result = null;
        //转换
        for (TSAttribute attribute : list) {
            if (map != null && map.size() > 0) {
                TSAttribute p = map.get(attribute.getI());
                if (p == null) {
                    Log.i(TAG, "index = " + attribute.getI() + "未被定义");
                    result = null;
                    break;
                }

                if (!comparePoint(p, attribute)) {
                    result = null;
                    break;
                }
            }

            //判断是嵌套类型
            if (attribute.getT() == DataTypeEnum.STRUCT.getValue()) {
                // A STRUCT's nested list is encoded first, without the map, and that byte array
                // replaces the attribute's V in place. That is the form getValueByte's STRUCT case
                // reads, and it changes the caller's attribute.
                attribute.setV(parseByteArray((List<TSAttribute>) attribute.getV()));
            }

            //获取点的字节组装
            byte[] point_item = getPointByte(attribute);

            if (result == null) {
                result = point_item;
            } else {
                result = Tools.concat(result, point_item);
            }
        }

        return result;
    }

    /**
     * 依据品类定义对语义再次校验
     */
    private static boolean comparePoint(TSAttribute p, TSAttribute point) {
        // The type comes from the definition, not from the record. Only VARCHAR and BYTE_ARRAY may
        // carry a null or empty-string value; every other type with null or "" is refused.
        DataTypeEnum type = DataTypeEnum.Companion.getDataType(p.getT());
        if (type != DataTypeEnum.VARCHAR && DataTypeEnum.BYTE_ARRAY != type) {
            Object obj = point.getV();
            if (obj == null || "".equals(obj)) {
                Log.i(TAG, "index=" + point.getI() + " 的 value is null，无法下发");
                return false;
            }
        }

        return true;
    }

    /**
     * 依据语义组装字节
     */
    private static byte[] getPointByte(TSAttribute tsAttribute) {
        //获取 I（用2个字节表示，无符号整形）
        byte[] i = Tools.itob(tsAttribute.getI(), 2);
        //获取 T (用1个字节表示，无符号整形)
        byte[] t = new byte[]{(byte) tsAttribute.getT()};
        //解析数据
        byte[] v = getValueByte(tsAttribute);

        //计算总长度
        int length = i.length + t.length + v.length;

        //获取 L
        byte[] l = null;
        //判断类型是否可变
        if (DataTypeEnum.VARCHAR.getValue() == tsAttribute.getT() || DataTypeEnum.BYTE_ARRAY.getValue() == tsAttribute.getT() || DataTypeEnum.STRUCT.getValue() == tsAttribute.getT()) {
            // Only the variable-size types get the 2-byte L, set to the value's byte count.
            // Example: a SHORT record is 2 + 1 + 2 = 5 bytes, while a VARCHAR with 3 value bytes
            // is 2 + 1 + 2 + 3 = 8.
            l = Tools.itob(v.length, 2);
            length = length + l.length;
        }

        //组装数据
        byte[] result = new byte[length];

        //I
        System.arraycopy(i, 0, result, 0, i.length);
        //T
        System.arraycopy(t, 0, result, i.length, t.length);
        //判断是否可变类型
        if (l != null) {
            //L
            System.arraycopy(l, 0, result, i.length + t.length, l.length);
            //V
            System.arraycopy(v, 0, result, i.length + t.length + l.length, v.length);
        } else {
            //V
            System.arraycopy(v, 0, result, i.length + t.length, v.length);
        }

        return result;
    }

    /**
     * 解析数据值为字节数组
     */
    private static byte[] getValueByte(TSAttribute tsAttribute) {
        if (tsAttribute.getV() == null) {
            Log.i(TAG, "put down data to device, the index " + tsAttribute.getI() + ", value is null");
            return null;
        }
        byte[] value = null;
        DataTypeEnum dataTypeEnum = DataTypeEnum.Companion.getDataType(tsAttribute.getT());
        // A T with no matching enum constant throws NullPointerException here instead of producing
        // a record.
        Objects.requireNonNull(dataTypeEnum);
        switch (dataTypeEnum) {
            case BYTE:
                // One-byte types keep only the low 8 bits of the accessor's int through the byte
                // cast.
                value = new byte[]{(byte) tsAttribute.getAsUnsignedByte()};
                break;
            case SIGNED_BYTE:
                value = new byte[]{(byte) tsAttribute.getAsSignedByte()};
                break;
            case BOOL:
                value = new byte[]{(byte) tsAttribute.getAsBoolInt()};
                break;
            case SHORT:
                value = Tools.itob(tsAttribute.getAsUnsignedShort(), 2);
                break;
            case SIGNED_SHORT:
                value = Tools.itob(tsAttribute.getAsSignedShort(), 2);
                break;
            case SIGNED_INT:
                value = Tools.itob(tsAttribute.getAsSignedInt(), 4);
                break;
            case INT:
                value = Tools.itob(tsAttribute.getAsUnsignedInt(), 4);
                break;
            case FLOAT:
                value = Tools.float2byte(tsAttribute.getAsFloat());
                break;
            case VARCHAR:
                value = Tools.StringToByte(tsAttribute.getAsString());
                break;
            case BYTE_ARRAY:
                value = Tools.hexStringToBytes(tsAttribute.getAsString());
                break;
            case STRUCT:
                // Expects V to already be a byte array, which parseByteArray puts there before
                // calling getPointByte.
                value = (byte[]) tsAttribute.getV();
                break;
            default:
                Log.i(TAG, "put down data to device, the index " + tsAttribute.getI() + ", type " + tsAttribute.getT() + " is unknow");
        }

        return value;
    }


}
