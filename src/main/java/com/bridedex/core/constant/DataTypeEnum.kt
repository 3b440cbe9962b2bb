/*
 * Pairs each data type with a numeric code and a byte length. getDataType returns the first entry,
 * in declaration order, whose current code matches, or null if none does.
 */
package com.bridedex.core.constant

enum class DataTypeEnum(
    private var value: Int,
    private var len: Int
) {

    VARCHAR(0, 0),
    BYTE(1, 1),
    SIGNED_SHORT(2, 2),
    SIGNED_INT(3, 4),
    SHORT(4, 2),
    INT(5, 4),
    FLOAT(6, 4),
    SIGNED_BYTE(7, 1),
    BYTE_ARRAY(8, 0),
    BOOL(9, 1),
    STRUCT(10, 0);

    fun getValue(): Int {
        return this.value
    }

    /**
     * Setters change the single shared entry, so setting BYTE to 5 makes getDataType(5) return
     * BYTE instead of INT.
     */
    fun setValue(value: Int) {
        this.value = value
    }

    fun getLen(): Int {
        return this.len
    }

    fun setLen(len: Int) {
        this.len = len
    }

    companion object {
        fun getDataType(value: Int): DataTypeEnum? {
            for (i in values().indices) {
                if (values()[i].getValue() == value) {
                    return values()[i]
                }
            }
            return null
        }
    }

}
