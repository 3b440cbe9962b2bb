/*
 * Runs as a foreground service that reads lighting settings from its start intent and starts a
 * MusicVolumeRecordThread. Each brightness callback from that thread becomes a MusicValueEvent
 * posted on EventBus. The service is registered on EventBus from onCreate until onDestroy, and
 * while registered, UpdateRecordConfig events update its fields and the running thread's settings.
 * Each callback takes the current hex color, advancing it through autoColorList when asked, and
 * combines it with the callback's level. The result is posted only when it differs from the last
 * one. onBind returns null, so the service is started, never bound.
 */
package com.velrivik.devicelib.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.velrivik.base.utils.ColorUtil
import com.velrivik.devicelib.R
import com.velrivik.devicelib.event.MusicValueEvent
import com.velrivik.devicelib.event.UpdateRecordConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicRecordService : Service() {

    /**
     * 颜色是否自动变化
     */
    private var autoColor = false

    /**
     * 当前遍历的元素下标
     */
    var currentIndex = 0

    /**
     * 录音线程
     */
    private var recordThread: MusicVolumeRecordThread? = null

    /**
     * 当前灯效颜色
     */
    private var color = "FFFFFF"

    /**
     * 当前模式
     * 0:非动态模式
     * 1：动态模式
     */
    private var mode = 1

    /**
     * 音乐模式灵敏度
     */
    private var sensitivity = 50

    /**
     * 亮度值
     */
    private var brightness = 100

    /**
     * 当前色彩（用于记录上一次色彩，避免重复设置色彩）
     */
    private var lastColor = -1
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    companion object {
        /**
         * brightness：亮度
         * autoColor：颜色是否变化
         */
        fun newInstance(
            context: Context,
            color: String,
            mode: Int,
            sensitivity: Int,
            brightness: Int,
            autoColor: Boolean
        ): Intent {
            // The extra keys must match those read in onStartCommand. This only builds the Intent
            // and does not start the service.
            val intent = Intent(context, MusicRecordService::class.java)
            intent.putExtra("color", color)
            intent.putExtra("mode", mode)
            intent.putExtra("sensitivity", sensitivity)
            intent.putExtra("brightness", brightness)
            intent.putExtra("autoColor", autoColor)
            return intent
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("ServiceLog", "onCreate")
        // Registration happens before onStartCommand, so a config event arriving early only
        // updates fields, because recordThread is still null.
        EventBus.getDefault().register(this)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("ServiceLog", "onStartCommand")
        val notificationBuilder = Notification.Builder(this)
            .setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
            .setTicker("Music Mode Running")
            .setContentTitle("Music Mode Running")
            .setContentText("Music Mode is ON and picking up the pulse to match your music.")
            .setWhen(System.currentTimeMillis())
        // Notification channels exist from API 26 on, and there the builder must name a registered
        // channel. The package name serves as the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationId = packageName
            //  创建一个NotificationManager的引用
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannel = NotificationChannel(
                notificationId,
                "Music Record Channel",
                NotificationManager.IMPORTANCE_HIGH
            );
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //  把channel注册到notificationManager上
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(notificationId);
        }
        //开始通知
        Log.i("ServiceLog", "startForeground start")
        // The id is the current time in seconds, so starts within different seconds use different
        // ids.
        startForeground(
            (System.currentTimeMillis() / 1000).toInt(),
            notificationBuilder.build()
        )
        Log.i("ServiceLog", "startForeground finish")

        //获取数据
        color = intent?.getStringExtra("color") ?: color
        Log.i("ServiceLog", "color == $color")
        mode = intent?.getIntExtra("mode", 1) ?: 1
        sensitivity = intent?.getIntExtra("sensitivity", 50) ?: 50
        // A missing extra gives brightness 50, not the field's initial 100.
        brightness = intent?.getIntExtra("brightness", 50) ?: 50
        autoColor = intent?.getBooleanExtra("autoColor", false) ?: false
        Log.i(
            "ServiceLog",
            "$color $mode $sensitivity $brightness $autoColor"
        )
        // Each start command creates and starts a new thread and replaces this reference, so
        // onConfigChange and onDestroy reach only the latest one.
        recordThread = MusicVolumeRecordThread()


        // current is divided by 100 before conversion, so 75 becomes 0.75. needChangeColor
        // advances the color only while autoColor is on.
        recordThread?.changeRangeListener = object : MusicVolumeRecordThread.VolumeChangeRangeListener {
            override fun changeBright(current: Int, needChangeColor: Boolean) {
                if (needChangeColor && autoColor) {
                    // After the last of the 9 entries, currentIndex wraps to 0, so the colors
                    // repeat in list order.
                    color = autoColorList[currentIndex]
                    currentIndex++
                    if (currentIndex >= autoColorList.size) {
                        currentIndex = 0
                    }
                }
                Log.i("ServiceLog", "color = $color")
                // color is stored without '#', so "FF0000" is parsed as "#FF0000", giving
                // 0xFFFF0000. A malformed string makes parseColor throw.
                val rgb = Color.parseColor("#$color")
                val hsv = ColorUtil.rgbAndLightToHsv(rgb, current.toFloat() / 100)
                // lastColor starts at -1, so the first value is posted unless it is -1. After
                // that, a repeated value posts nothing.
                if (hsv != lastColor) {
                    lastColor = hsv
                    //发送事件
                    EventBus.getDefault()
                        .post(
                            MusicValueEvent(
                                hsv,
                                rgb
                            )
                        )
                }
            }
        }//监听分贝的变化
        // Settings are set before start(), so the thread begins with them. Mode 1 is dynamic and
        // any other value is not.
        recordThread?.mSensitivity = sensitivity
        recordThread?.mBright = brightness
        recordThread?.dynamicMode = mode == 1
        recordThread?.start()

        // After the system kills the service, it recreates it and calls onStartCommand again with
        // a null intent, which the fallbacks above handle.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        recordThread?.stopRecord()
        Log.i("ServiceLog", "onDestroy")
    }

    /**
     * 接受界面传递的数据
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfigChange(event: UpdateRecordConfig) {
        // Only non-null fields apply, so one event may change a single setting. Color and
        // autoColor take effect on the next callback, while the other three also go straight to
        // the thread.
        event.sensitivity?.let {
            sensitivity = it
            recordThread?.mSensitivity = it
        }
        event.brightness?.let {
            brightness = it
            recordThread?.mBright = it
        }
        event.mode?.let {
            mode = it
            // Any mode other than 1 turns dynamic mode off.
            recordThread?.dynamicMode = it == 1
        }
        event.color?.let {
            color = it
        }
        event.autoColor?.let {
            autoColor=it
        }
        Log.i(
            "ServiceLog",
            "$color $mode $sensitivity $brightness $autoColor"
        )
    }


    /**
     * 当前变化的色彩值
     */
    val autoColorList = arrayListOf(
        //红色
        "FF0000",
        //黄色
        "FFFD00",
        //青色
        "00FFFE",
        //蓝色
        "0000FF",
        //白色
        "E5F4FF",
        //橘色
        "FFA700",
        //绿色
        "00FF00",
        //浅蓝
        "00BEFF",
        //紫色
        "BD00FF"
    )
    
}
