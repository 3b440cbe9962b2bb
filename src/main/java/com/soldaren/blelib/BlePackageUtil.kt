/*
 * Frames and unframes a BLE packet layout: a two-byte head marker, a two-byte big-endian total
 * length, a two-byte serial, a flag byte, a command byte, the payload, and one trailing checksum
 * byte. The checksum is the sum of all earlier bytes, XORed with 0x33 and cut to its low byte.
 * onParsePackage keeps leftover bytes in temp between calls, finds the marker, checks the length
 * and checksum, and hands a BlePackage to the registered callbacks. The packing methods write the
 * same layout; onPacking counts serial downward on each call.
 */
package com.soldaren.blelib

import java.util.UUID

/**
 * BLE通信包解析工具
 */
class BlePackageUtil {

    /**
     * The UUIDs are vars, so callers can reassign them; notify and write name the same
     * characteristic.
     */
    companion object {
        //Service UUID
        var UUID_SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB")!!

        //notify & read UUID
        var UUID_NOTIFY = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")!!

        //write UUID
        var UUID_WRITE = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")!!

        /**
         * Lazy Double-checked locking
         */
        @JvmStatic
        val instance: BlePackageUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BlePackageUtil() }
    }

    /**
     * Set before the checksum check, so it holds the last decoded frame;
     * registerBlePackageCallback replays it.
     */
    private var mBlePackage: BlePackage? = null // 当前解析的BLE包
    private var temp: ByteArray? = null// 临时记录接收不完整的数据包
    /**
     * onPacking writes only the low 16 bits, so the first serial sent is FF FF.
     */
    private var serial = 0xFFFFF// Package Serial
    private val mBlePackageCallbackList: MutableList<BlePackageCallback> = arrayListOf()
    /**
     * Compared against two adjacent bytes read big-endian, so 0xAA55 matches AA then 55.
     */
    var headFrame: Int = 0xAA55

    /**
     * 解析通信包
     *
     * @param data 通信数据
     */
    fun onParsePackage(data: ByteArray?) {
        if (data == null) {
            return
        }

        //如果临时缓存包为空,则取新的数据包,否则将新旧数据包拼起来
        val tData = ByteArray((temp?.size ?: 0) + data.size)
        // Unfinished bytes from the previous call go in front of the new data, so a frame split
        // across notifications joins up again.
        if (temp != null && temp?.isNotEmpty()!!) {
            System.arraycopy(temp, 0, tData, 0, temp?.size!!)
        }
        System.arraycopy(data, 0, tData, temp?.size ?: 0, data.size)
        temp = null

        // 寻找包头
        var pos = -1
        val max = tData.size - 1
        var i = 0
        // Stops one byte early because the marker needs two bytes.
        while (i <= max) {
            if (i + 1 >= tData.size) {
                break
            }

            // 两个字节组成的大端值
            if ((((tData[i].toInt() and 0xff) shl 8) or (tData[i + 1].toInt() and 0xff)) == headFrame) {
                pos = i
                break
            }
            i += 1
        }

        // 没有包头 抛弃
        if (pos == -1) {
            return
        }

        // 数据不足一个数据包长度, 需要缓存
        if (pos + 4 >= tData.size) {
            temp = ByteArray(tData.size - pos)
            System.arraycopy(tData, pos, temp, 0, tData.size - pos)
            return
        }

        // 获取包头
        var i1: Int
        i1 = ((tData[pos].toInt() and 0xff) shl 8) or (tData[pos + 1].toInt() and 0xff)// Head
        val head = i1
        i1 = ((tData[pos + 2].toInt() and 0xff) shl 8) or (tData[pos + 3].toInt() and 0xff)// Length
        val length = i1
        // Nine bytes is the smallest frame: eight header bytes and the checksum. Dropping only the
        // two marker bytes lets the next call search just past this false marker.
        if (length < 9) {
            // 包长度无效, 跳过此包头, 剩余数据等待下一次解析
            temp = tData.copyOfRange(pos + 2, tData.size)
            return
        }
        // The frame is not complete yet, so it is kept from the marker on until more data arrives.
        if (pos + length > tData.size) {
            // 获取的包长度有误,放入临时包等待下一次解析
            temp = ByteArray(tData.size - pos)
            System.arraycopy(tData, pos, temp, 0, tData.size - pos)
            return
        }

        // 取数据内容
        mBlePackage = BlePackage().apply {
            this.head = head
            this.length = length

            i1 = ((tData[pos + 4].toInt() and 0xff) shl 8) or (tData[pos + 5].toInt() and 0xff)
            serial = i1
            flag = tData[pos + 6].toInt() and 0xff
            cmd = tData[pos + 7].toInt() and 0xff
            // With length 12, the payload is 3 bytes at pos+8 to pos+10 and the checksum is at
            // pos+11.
            crc = tData[length + pos - 1].toInt() and 0xff
            payload = ByteArray(length - 9)
            System.arraycopy(tData, pos + 8, payload, 0, payload?.size
                    ?: 0)
        }

        // 进行crc校验
        var verifyCrc = 0
        // Sums bytes pos to pos+length-2. For example, a sum of 0x1234 gives 0x34 xor 0x33 = 0x07.
        for (s in 0..length - 2) {
            verifyCrc += tData[s + pos].toInt() and 0xff
        }
        verifyCrc = (verifyCrc xor 0x33) and 0xff
        // A frame whose checksum does not match reaches no callback.
        if (verifyCrc == mBlePackage!!.crc) {
            for (c in mBlePackageCallbackList) {
                mBlePackage?.also {
                    c.onPackage(it)
                }
            }
        }
    }

    /**
     * 打包回复头
     */
    fun onPackingAck(blePackage: BlePackage): ByteArray {
        // An incoming frame with length 12 and a 3-byte payload gives a 9-byte reply with flag
        // 0x40 and the checksum at index 8.
        val pkgLength = blePackage.length - (blePackage.payload?.size ?: 0)
        var crc = 0
        val pkg = ByteArray(pkgLength).apply {
            this[0] = (blePackage.head shr 8 and 0xff).toByte()
            this[1] = (blePackage.head and 0xff).toByte()
            this[2] = (pkgLength shr 8 and 0xff).toByte()
            this[3] = (pkgLength and 0xff).toByte()
            this[4] = (blePackage.serial shr 8 and 0xff).toByte()
            this[5] = (blePackage.serial and 0xff).toByte()
            this[6] = 0x40
            this[7] = (blePackage.cmd and 0xff).toByte()
            for (i in 0..pkgLength - 2) {
                crc += this[i].toInt() and 0xff
            }
            crc = (crc xor 0x33) and 0xff
            this[8] = crc.toByte()
        }
        return pkg
    }

    /**
     * 打包回复包
     */
    fun onPackingAck(blePackage: BlePackage, data: ByteArray): ByteArray {
        val pkgLength = blePackage.length + data.size
        var crc = 0
        val pkg = ByteArray(pkgLength).apply {
            // The reply echoes the request's head, serial and command, and carries data as its
            // payload.
            val payloadLength = 9 + data.size
            this[0] = (blePackage.head shr 8 and 0xff).toByte()
            this[1] = (blePackage.head and 0xff).toByte()
            this[2] = (payloadLength shr 8 and 0xff).toByte()
            this[3] = (payloadLength and 0xff).toByte()
            this[4] = (blePackage.serial shr 8 and 0xff).toByte()
            this[5] = (blePackage.serial and 0xff).toByte()
            this[6] = 0x40
            this[7] = (blePackage.cmd and 0xff).toByte()
            System.arraycopy(data, 0, this, 8, data.size)
            for (i in 0..pkgLength - 2) {
                crc += this[i].toInt() and 0xFF
            }
            crc = (crc xor 0x33) and 0xFF
            this[8 + data.size] = (crc and 0xFF).toByte()
        }
        return pkg
    }

    /**
     * 打包通用包
     */
    fun onPacking(cmd: Int, data: ByteArray): ByteArray {
        // A 2-byte data array gives length 11, with the checksum at index 10 and flag 0x80.
        val length = 9 + data.size
        var crc = 0
        val pkg = ByteArray(length).apply {
            this[0] = (headFrame shr 8 and 0xff).toByte()
            this[1] = (headFrame and 0xff).toByte()
            this[2] = (length shr 8 and 0xff).toByte()
            this[3] = (length and 0xff).toByte()
            // Serial 0 is never sent; it wraps back to 0xFFFFF.
            if (serial == 0) {
                serial = 0xfffff
            }
            this[4] = (serial shr 8 and 0xff).toByte()
            this[5] = (serial and 0xff).toByte()
            this[6] = 0x80.toByte()
            this[7] = (cmd and 0xff).toByte()
            System.arraycopy(data, 0, this, 8, data.size)
            for (i in 0..length - 2) {
                crc += this[i].toInt() and 0xFF
            }
            this[length - 1] = ((crc xor 0x33) and 0xFF).toByte()
        }
        // Decremented after each packet, so successive packets get serials that count down.
        serial -= 1
        return pkg
    }

    /**
     * 注册回调
     */
    fun registerBlePackageCallback(callback: BlePackageCallback) {
        // Adds the callback only once, then replays the last parsed frame to every registered
        // callback, not just the new one.
        mBlePackageCallbackList.also {
            if (!(it.contains(callback))) {
                it.add(callback)
            }
            for (c in it) {
                mBlePackage?.also {cb->
                    c.onPackage(cb)
                }
            }
        }
    }

    /**
     * 注销回调
     */
    fun unregisterBlePackageCallback(callback: BlePackageCallback) {
        // An unknown callback is ignored.
        mBlePackageCallbackList.also {
            if (it.contains(callback)) {
                it.remove(callback)
            }
        }
    }

    /**
     * Receives every frame whose checksum matches, plus the replay made on registration.
     */
    interface BlePackageCallback {
        fun onPackage(blePackage: BlePackage)
    }
}
