/*
 * Turns microphone audio into a brightness level and a periodic color-change flag for a listener.
 * run subscribes to an AudioSource stream on a new Rx thread, doubles each sample, takes a real
 * FFT and copies the spectrum into the shared fft array. calcData averages band power and scales
 * it, and sendColor maps the result onto a brightness range and counts rising edges. stopRecord
 * ends the stream, which frees the FFT.
 */
package com.velrivik.devicelib.service

import android.util.Log
import com.paramsen.noise.Noise
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * @Description: 音乐多彩线程
 */
class MusicVolumeRecordThread : Thread() {

    val TAG = javaClass.simpleName
    var changeRangeListener: VolumeChangeRangeListener? = null

    /**
     * Holds the audio subscription; clearing it in stopRecord disposes the stream, which runs
     * doFinally and frees the FFT.
     */
    val disposable = CompositeDisposable()

    // 统计
    val p1 = Profiler("p1")
    val p3 = Profiler("p3")

    // 音量灵敏度
    var mSensitivity = 100

    var mBright = 50
    /**
     * Starts at -1 so the first dynamic-mode level, which is at least 10, is always taken.
     */
    var lastBright = -1

    /**
     * Must match the 4098-float buffer below; 64 bands of 64 floats, each 32 real/imaginary
     * pairs.
     */
    val size = 4096 // Size has to be power of 2
    var bands = 64 / 1 // Output bands
    val bandSize = size / bands
    val maxConst: Int = 1750000000 // Scales the band average down towards [0..1]
    var maxChangeThreshold = 10

    val fft = FloatArray(size)

    var average = 0f

    var changeColorCount = 0
    /**
     * changeColor is raised on every eighth counted rise, and then the count restarts.
     */
    var changeColorLimit = 8

    var dynamicMode = false

    var lastPercent: Float = 100f
    var lastTimeSmall = true

    /**
     * Each band's power is the mean of re²+im² over its 32 pairs, and average is the mean of the
     * 64 band powers. That result is scaled by maxConst and divided by 3 or 5, depending on mode,
     * before being passed to sendColor.
     */
    private fun calcData() {
        average = 0f
        for (band in 0 until bands) {
            var peak = 0.0f
            synchronized(fft) {
                // Sum of squared real and imaginary parts over the band
                for (i in (0..bandSize - 1 step 2)) {
                    peak += (Math.pow(fft[band * bandSize + i].toDouble(), 2.0)
                            + Math.pow(fft[band * bandSize + i + 1].toDouble(), 2.0)).toFloat()
                }
                // bandSize / 2 is integer division, giving 32 here.
                peak /= (bandSize / 2)
            }
            average += peak
        }
        average /= bands

        Log.d("======", "average: ${average.toDouble() / maxConst}")
        val value = if (dynamicMode) {
            // Max one third
            (average / maxConst) / 3
        }else{
            // Max one fifth
            (average / maxConst) / 5
        }
        Log.i("MusicValueLog", "value == $value ")
        sendColor(value)

    }

    private fun sendColor(value: Float) {
        // Noise floor from sensitivity, computed in integer math: at 100 it is 0, and at 50 it is
        // 10*50/100 = 5. Values below it give zero brightness gain.
        val n = (maxChangeThreshold * (100 - mSensitivity) / 100).toFloat()
        val f1 = if (value < n) 0.0f else (value * 0.01f)
        var b = 10
        var maxBr = mBright
        if (mBright < b) {
            maxBr = b
        }
        val f2: Float = when {
            f1 > 1.0f -> 1.0f
            f1 < 0.0f -> 0.0f
            else -> f1
        }
        // Maps f2 onto [10, maxBr]; with mBright 50 and f2 0.5, toBri is 10 + 0.5*40 = 30.
        val toBri = (b + f2 * (maxBr - b)).toInt()

        if (dynamicMode) {
            // A falling level drops straight back to the minimum brightness
            lastBright = if (toBri < lastBright) b else toBri
            // Each rise is counted once: lastTimeSmall turns false on an increase and only turns
            // true again after a decrease.
            if (lastTimeSmall){
                if (lastPercent < f2){
                    lastTimeSmall = false
                    changeColorCount++
                }
            }else{
                if (lastPercent > f2){
                    lastTimeSmall = true
                }
            }
            lastPercent = f2
            // Equality check, so the count resets exactly when it reaches the limit.
            val changeColor = if (changeColorCount == changeColorLimit) {
                changeColorCount = 0
                true
            } else {
                false
            }
            changeRangeListener?.changeBright(lastBright, changeColor)
            Log.i("MusicValueLog", "toBri == $lastBright $changeColor")
        } else {
            if (lastTimeSmall){
                if (lastPercent < f2){
                    lastTimeSmall = false
                    Log.i("MusicValueLog", "lastPercent > percent")
                    changeColorCount++
                }
            }else{
                if (lastPercent > f2){
                    lastTimeSmall = true
                    Log.i("MusicValueLog", "lastPercent > percent")

                }
            }
            lastPercent = f2
            lastBright = toBri
            Log.i("MusicValueLog", "changeColorCount == $changeColorCount")
            val changeColor = if (changeColorCount == changeColorLimit) {
                changeColorCount = 0
                true
            } else {
                false
            }
            Log.i("MusicValueLog", "toBri == $toBri $changeColor")
            changeRangeListener?.changeBright(toBri, changeColor)
        }

    }

    override fun run() {
        super.run()
        Log.i("MusicLog", "run")
        val noise = Noise.real(size)
        var noiseReleased = false

        // The work happens on the Rx thread, so run returns right after subscribing.
        disposable.add(
                AudioSource().stream()
                        .observeOn(Schedulers.newThread())
                        .doOnNext {
                            p1.next()
                        }
                        .map { input -> input.forEachIndexed { index, fl -> input[index] = fl * 2 }; input }
                        .map { src -> synchronized(noise) { if (noiseReleased) FloatArray(4098) else noise.fft(src, FloatArray(4098)) } }
                        .doOnNext {
                            p3.next()
                        }
                        .doFinally {
                            // Uses the same lock as the fft call, so disposal cannot overlap a
                            // transform in progress.
                            synchronized(noise) {
                                noiseReleased = true
                                noise.dispose()
                            }
                        }
                        .subscribe({
                            synchronized(fft) {
                                // Skips the first real/imaginary pair and copies the remaining
                                // 4096 floats, which fills fft exactly. calcData runs while the
                                // lock is held, and its own synchronized on fft reenters it.
                                System.arraycopy(it, 2, fft, 0, it.size - 2)
                                calcData()
                            }
                        }, {
                            Log.e(TAG, it.message.toString())
                        })
        )
    }

    fun stopRecord() {
        // clear disposes the subscription but keeps the container usable, so run could subscribe
        // again.
        disposable.clear()
    }

    fun release() {

    }


    interface VolumeChangeRangeListener {
        fun changeBright(range: Int, newChangeColor: Boolean)
    }

    interface OnCloseListener {
        fun onClose()
    }

}
