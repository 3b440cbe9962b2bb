/*
 * Downloads a URL into the file at builder.filePath() and reports to the builder's
 * DownloadCallback. submit builds the Retrofit call and enqueues it with this object as the
 * Retrofit callback. onResponse hands a successful non-null body to a new thread running
 * writeFile. That thread never calls the callback itself: it posts start, progress, error and
 * finish messages to myHandler, which runs them on the main looper.
 */
package com.bridedex.core.https.action.impl

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bridedex.core.https.BrideDexHttpManager
import com.bridedex.core.https.action.IDownloadAction
import com.bridedex.core.https.builder.IActionBuilder
import com.bridedex.core.https.builder.impl.DownloadActionBuilder
import com.bridedex.core.https.callback.DownloadCallback
import com.bridedex.core.https.utils.NetworkUtils
import com.bridedex.core.utils.TSLogger
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * des：下载任务类
 */
class DownloadAction internal constructor(private val builder: DownloadActionBuilder) : Callback<ResponseBody>,
    IDownloadAction {

    override var url: String? = null
        private set
    override var content: String? = null
        private set
    /**
     * Codes set in this class: -1 no network, -2 successful response without a body, -3 I/O error
     * while writing the file, 1 transport failure; otherwise the HTTP status.
     */
    override var code = 0
        private set

    private var call: Call<ResponseBody>? = null

    override fun submit(): DownloadAction {
        // The call is built before the network check, so it exists even when nothing is sent;
        // without a network it is never enqueued and onFail runs directly inside submit.
        call = builder.api().download(
            builder.url(),
            builder.heads(),
            builder.params(),
            builder.tag()
        )

        if (NetworkUtils.isNetworkAvailable(BrideDexHttpManager.instance.context)) {
            call?.enqueue(this)
        } else {
            content = "No network."
            code = -1
            val httpCallback = builder.callback()
            httpCallback?.onFail(this, content, code)
        }
        return this
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun isExecuted(): Boolean {
        return call?.isExecuted ?: false
    }

    override fun isCanceled(): Boolean {
        // Before submit there is no call, so the action counts as canceled and not executed.
        return call?.isCanceled ?: true
    }

    override fun getActionBuilder(): IActionBuilder {
        return builder
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        url = response.raw().request.url.toString()
        content = response.body()?.toString()
        code = response.code()

        if (response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                // Writing happens on another thread, so this callback returns at once; the body
                // stream stays open until writeFile closes it.
                onWriteFile(responseBody, builder.callback(), builder.cover())
            } else {
                content = "No content"
                code = -2

                val httpCallback = builder.callback()
                httpCallback?.onFail(this, content, code)
            }
        } else {
            val httpCallback = builder.callback()
            httpCallback?.onFail(this, content, code)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        content = t.message
        code = 1

        val httpCallback = builder.callback()
        httpCallback?.onFail(this, content, code)
    }

    private fun onWriteFile(
        responseBody: ResponseBody,
        httpCallback: DownloadCallback?,
        cover: Boolean
    ) {
        Thread {
            writeFile(responseBody, cover)
        }.start()
    }

    private fun writeFile(responseBody: ResponseBody, cover: Boolean) {
        // MSG_START goes out before the existing-file check, so onStart fires even when nothing is
        // downloaded.
        handlerMsg(MSG_START, null, null)

        val inputStream = responseBody.byteStream()
        // contentLength() is -1 when the length is unknown, and then no progress messages are
        // sent.
        val totalLength = responseBody.contentLength()
        var outputStream: OutputStream? = null

        var current: Long = 0

        try{
            val file = File(builder.filePath())
            // An existing file without cover is reported as finished with its path and the body is
            // never read, though finally still closes it.
            if (file.exists() && !cover) {
                handlerMsg(MSG_FINISH, null, file.absolutePath)
                return
            }

            val parentFile = file.parentFile
            if (parentFile == null || !parentFile.exists()) {
                file.parentFile?.mkdir()
            }

            file.createNewFile()

            outputStream = BufferedOutputStream(FileOutputStream(file))

            val data = ByteArray(BUFFER_SIZE)
            var count = 0
            while (inputStream.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                outputStream.write(data, 0, count)
                current += count.toLong()
                // When the length is known, one progress message per read chunk of up to 10 KiB.
                // For example, 5120 of 20480 bytes gives 25.
                if (totalLength > 0) {
                    handlerMsg(
                        MSG_PROGRESS,
                        (100.0f * current / totalLength).toInt(),
                        null
                    )
                }
            }

            handlerMsg(MSG_FINISH, null, file.absolutePath)
        } catch (e: IOException) {
            TSLogger.e(e.toString())
            // The message text travels as msg.obj and the code as arg1, so onFail on the main
            // thread receives code -3.
            content = e.message ?: ""
            code = -3
            handlerMsg(MSG_ERROR, -3, content)
        } finally {
            // Both streams are closed after an early return or an exception; outputStream is still
            // null if opening the file failed.
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
    }

    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            TSLogger.e(e.toString())
        }
    }

    /**
     * arg1 is set only when a code is given, otherwise it stays 0; errorMsg also carries the file
     * path for MSG_FINISH.
     */
    private fun handlerMsg(msgWhat: Int, code: Int?, errorMsg: String?) {
        val msg = myHandler.obtainMessage()
        msg.what = msgWhat
        if (code != null) msg.arg1 = code
        msg.obj = errorMsg
        myHandler.sendMessage(msg)
    }

    private val myHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // builder.callback() is looked up at delivery time; for MSG_ERROR and MSG_FINISH
            // msg.obj is always a non-null string here, so toString() is safe to call.
            when (msg.what) {
                MSG_PROGRESS -> builder.callback()?.onProgress(this@DownloadAction, msg.arg1)
                MSG_START -> builder.callback()?.onStart(this@DownloadAction)
                MSG_ERROR -> builder.callback()?.onFail(this@DownloadAction, msg.obj.toString(), msg.arg1)
                MSG_FINISH -> builder.callback()?.onFinish(this@DownloadAction, msg.obj.toString())
            }
        }
    }

    companion object {
        private const val BUFFER_SIZE = 1024 * 10
        private const val MSG_PROGRESS = 1
        private const val MSG_START = 2
        private const val MSG_ERROR = 3
        private const val MSG_FINISH = 4
    }
}
