/*
 * Produces MD5 hex digests of UTF-8 strings and of file contents. The two string forms share one
 * digest routine, and the file form streams the file, returning an empty string on failure.
 */
package com.bridedex.core.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object MD5 {
    /**
     * Each byte becomes two hex characters, high nibble first, so the 16-byte digest gives 32
     * characters, lowercased at the end.
     */
    fun encryptMD5(s:String):String{
        val hexDigits : CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F')
        val btInput : ByteArray = s.toByteArray(charset("UTF-8"))
        // 获得MD5摘要算法的 MessageDigest 对象
        val mdInst : MessageDigest = MessageDigest.getInstance("MD5")
        // 使用指定的字节更新摘要
        mdInst.update(btInput)
        // 获得密文
        val md : ByteArray = mdInst.digest()
        // 把密文转换成十六进制的字符串形式
        val j : Int = md.size
        val str : CharArray = CharArray(j * 2)
        var k : Int = 0
        for (i in 0 until j) {
            val byte0 : Byte = md[i]
            str[k++] = hexDigits[byte0.toInt().ushr(4) and 0xf]
            str[k++] = hexDigits[byte0.toInt() and 0xf]
        }
        return String(str).lowercase(Locale.getDefault())
    }
    fun encrypt16MD5(s:String):String{
        var md = encryptMD5(s)
        if (md.length == 32) {
            // Keeps characters 8 through 23, the middle 16 of the 32.
            md = md.substring(8,24)
        }
        return md
    }

    fun getFileMd5(file: File): String {
        var digest : MessageDigest
        var ins: FileInputStream? = null
        // The file is read in 10 MiB chunks.
        var buffer = ByteArray(10*1024*1024)
        var len = 0

        try {
            digest = MessageDigest.getInstance("MD5")
            if (!file.exists()) {
                return ""
            }
            ins = FileInputStream(file)
            while (ins.read(buffer).also { len = it } > 0) {
                digest.update(buffer,0,len)
            }
            // Signum 1 keeps the value non-negative, and toString(16) drops leading zeros, so a
            // digest starting with byte 0x0a prints 31 characters and the loop pads it back to 32.
            val bigInt = BigInteger(1, digest.digest())
            var md5 = bigInt.toString(16)
            while (md5.length < 32) {
                md5 = "0$md5"
            }
            return md5
        } catch (e : NoSuchAlgorithmException ) {
            TSLogger.e(e.toString())
            return ""
        } catch (e2 : FileNotFoundException){
            TSLogger.e(e2.toString())
            return ""
        } catch (e3 : IOException){
            TSLogger.e(e3.toString())
            return ""
        } finally {
            try {
                // This runs on every return path; ins is still null when the file does not exist.
                ins?.close()
            } catch (e : IOException) {
                TSLogger.e(e.toString())
            }
        }
    }
}
