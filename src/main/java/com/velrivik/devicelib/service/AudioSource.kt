/*
 * Captures mono 16-bit PCM audio from the default microphone at RATE_HZ and emits it as float
 * arrays of SAMPLE_SIZE samples. Inside the Flowable, the loop fills 512-short chunks, converts
 * each chunk into a FloatBuffer, and emits a copy each time the buffer fills. Capture runs on an
 * io thread and starts on the first subscription, which share() passes to all subscribers.
 * Cancelling the stream stops and releases the recorder. Arrays that arrive without downstream
 * demand are dropped.
 */
package com.velrivik.devicelib.service

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import java.nio.FloatBuffer

class AudioSource {
    private val flowable: Flowable<FloatArray> = Flowable.create<FloatArray>({ sub ->
        val minBufferSize = AudioRecord.getMinBufferSize(
            RATE_HZ,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // A zero or negative size means the device cannot record in this format, so the stream
        // fails before any AudioRecord is created.
        if (minBufferSize <= 0) {
            sub.onError(RuntimeException("AudioSource / Could not allocate audio buffer on this device (emulator? no mic?)"))
            return@create
        }

        @SuppressLint("MissingPermission") val record = AudioRecord(
            MediaRecorder.AudioSource.DEFAULT, RATE_HZ, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minBufferSize
        )
        // This runs on cancellation. It stops the recorder only while it is recording and always
        // releases it.
        sub.setCancellable {
            if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) record.stop();
            record.release()
        }
        record.startRecording()
        val ss = ShortArray(512)
        val buffer = FloatBuffer.allocate(SAMPLE_SIZE)
        while (true) {
            var i = 0
            while (!sub.isCancelled) {
                // read may return fewer shorts than asked, so i is the fill position and the next
                // read continues there until exactly 512 are held.
                val n = record.read(ss, i, 512 - i)
                if (n < 0) {
                    sub.tryOnError(RuntimeException("AudioSource / AudioRecord.read failed with code $n"))
                    return@create
                }
                i += n
                if (i == 512) break
            }
            // A partly filled chunk at cancellation is discarded.
            if (sub.isCancelled) {
                sub.onComplete()
                break
            }
            i = 0
            while (i < 512) {
                buffer.put(ss[i].toFloat())
                i++
            }
            // With 4096 / 512 = 8 chunks per buffer, put never overflows. The copy lets the buffer
            // be cleared and reused after emission.
            if (!buffer.hasRemaining()) {
                val fs = FloatArray(buffer.array().size)
                System.arraycopy(buffer.array(), 0, fs, 0, buffer.array().size)
                sub.onNext(fs)
                buffer.clear()
            }
        }
    }, BackpressureStrategy.DROP)
        .subscribeOn(Schedulers.io())
        .share()

    fun stream(): Flowable<FloatArray> = flowable
}
