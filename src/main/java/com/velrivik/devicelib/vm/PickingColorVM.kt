/*
 * Extracts up to four bright, distinct colours from an image picked by URI, working on an IO
 * coroutine. pickColor decodes the image, shrinks it to at most 200 px tall, keeps pixels that
 * pass isLightColor, and drops any colour that isColorExist finds too close to one already kept.
 * It then sorts the rest with comparator. Results and the error flag go out through the LiveData
 * fields, and loadingShow is set true at the start and false on both exit paths.
 */
package com.velrivik.devicelib.vm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.utils.ColorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PickingColorVM : BaseViewModel() {
    private val TAG = "PickingColorVM"

    // 拾取到的颜色列表
    val colorListLiveData = MutableLiveData<List<Int>>()
    // 所选图片异常
    val selectErrorLiveData = MutableLiveData<Boolean>()

    /**
     * Orders colours by saturation plus value, highest first: a pure red (s=1, v=1, sum 2) sorts
     * before a pastel with s=0.5, v=0.8 (sum 1.3).
     */
    private val comparator = Comparator<Int> { o1, o2 ->
        val hsv1 = FloatArray(3)
        val hsv2 = FloatArray(3)
        Color.colorToHSV(o1, hsv1)
        Color.colorToHSV(o2, hsv2)
        (hsv2[1] + hsv2[2]).compareTo(hsv1[1] + hsv1[2])
    }

    /**
     * 从图片中拾取色值
     */
    fun pickColor(context: Context, uri: Uri) {
        GlobalScope.launch(Dispatchers.IO) {
            loadingShow.postValue(true)
            val colorList = ArrayList<Int>()
            var bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            if (bitmap == null) {
                selectErrorLiveData.postValue(true)
                loadingShow.postValue(false)
                return@launch
            }
            // Both axes use the same factor, so the aspect ratio is kept; for example 400x800
            // gives fx=0.25 and a 100x200 bitmap, which bounds the pixel loop below.
            if (bitmap.height > 200) {
                val fx: Float = 200f / bitmap.height
                val wx: Float = fx

                //缩放比例
                val matrix = Matrix()
                matrix.postScale(wx, fx)
                bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            }
            for (x in 0 until bitmap.width) {
                for (y in 0 until bitmap.height) {
                    val color: Int = bitmap.getPixel(x, y)
                    if (isLightColor(color)) {
                        val realColor: Int = ColorUtils.getRgbColor(color)
                        // The first pixel seen in each tolerance group of 20 is kept, so the
                        // column-by-column scan order decides which shade represents it.
                        if (!isColorExist(colorList, realColor)) {
                            colorList.add(realColor)
                        }
                    }
                }
            }
            for (i in colorList.indices) {
                Log.i(
                    "PickColorLog",
                    "color $i ${ColorUtils.intColorToHexRGB(colorList[i])}"
                )
            }
            // Only the sorted top four reach observers; the full list is only logged.
            val resultList = colorList.sortedWith(comparator).take(4)
            colorListLiveData.postValue(resultList)
            loadingShow.postValue(false)
        }
    }

    private fun isColorExist(colorList: ArrayList<Int>, color: Int): Boolean {
        for (exist in colorList) {
            if (ColorUtil.compareColor(exist, color, 20f)) {
                return true
            }
        }
        return false
    }

    private fun isLightColor(color: Int): Boolean {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        // The test is strictly greater, so a colour whose value is exactly 0.6 counts as dark and
        // is skipped.
        return hsv[2] > 0.6f
    }
}
