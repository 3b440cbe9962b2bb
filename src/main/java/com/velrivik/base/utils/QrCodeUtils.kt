/*
 * Renders text as a QR code bitmap with ZXing: the content is encoded into a bit matrix using
 * UTF-8, the highest error correction level and a one-module margin, then each set bit is painted
 * with the given color and each clear bit with the background.
 */
package com.velrivik.base.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 描述：二维码工具类
 */
object QrCodeUtils {

    fun createQRCode(content: String, heightPix: Int, color: Int, background: Int): Bitmap? {
        val hst = HashMap<EncodeHintType, Any>()
        //设置二维码的内容编码
        hst[EncodeHintType.CHARACTER_SET] = "utf-8"
        //设置二维码的纠错级别：最高纠错级别
        hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        //设置二维码边框的宽度
        hst[EncodeHintType.MARGIN] = 1

        //把字符串编码为二维码位矩阵
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, heightPix, heightPix, hst) ?: return null
        // ZXing can return a matrix larger than heightPix when the code needs more modules, so the
        // bitmap is sized from the matrix.
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        //对像素点进行循环，哪里是黑哪里是白
        for (i in 0 until height) {
            for (j in 0 until width) {

                // BitMatrix is indexed (x, y), so j is the column and i the row; pixels are
                // row-major at i*width+j, the layout setPixels expects with stride width.
                if (matrix[j, i]) {
                    pixels[i * width + j] = color
                } else {
                    pixels[i * width + j] = background
                }
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
