/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for device_rgbic_activity_device_detail (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.device_rgbic_activity_device_detail

import android.app.Activity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import android.widget.TextView
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.velrivik.devicelib.R

/**
 * These are the same property names and ids as the device_activity_device_detail package. The
 * import decides which set is used, but both search the current content view for the same ids.
 */
val Activity.btn_back: ImageView get() = findViewById(R.id.btn_back)
val Activity.btn_setting: ImageView get() = findViewById(R.id.btn_setting)
val Activity.image: ImageView get() = findViewById(R.id.image)
val Activity.iv_bt_connected: ImageView get() = findViewById(R.id.iv_bt_connected)
val Activity.iv_wifi_connected: ImageView get() = findViewById(R.id.iv_wifi_connected)
/**
 * A cast mismatch throws ClassCastException, just as a missing view throws NullPointerException
 * through the non-null type.
 */
val Activity.mode_layout: ConstraintLayout get() = findViewById(R.id.mode_layout)
val Activity.rb_color_mode: TextView get() = findViewById(R.id.rb_color_mode)
val Activity.rb_warm_mode: TextView get() = findViewById(R.id.rb_warm_mode)
val Activity.rb_scene_mode: TextView get() = findViewById(R.id.rb_scene_mode)
val Activity.rb_music_mode: TextView get() = findViewById(R.id.rb_music_mode)
/**
 * Every read is a fresh lookup, so keep a local variable when one view is used several times in a
 * method.
 */
val Activity.sb_brightness: AppCompatSeekBar get() = findViewById(R.id.sb_brightness)
val Activity.sw_power: SwitchCompat get() = findViewById(R.id.sw_power)
val Activity.top_bg: View get() = findViewById(R.id.top_bg)
val Activity.tv_brightness_percent: TextView get() = findViewById(R.id.tv_brightness_percent)
val Activity.tv_connected: TextView get() = findViewById(R.id.tv_connected)
val Activity.tv_logo: TextView get() = findViewById(R.id.tv_logo)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.tv_not_open: TextView get() = findViewById(R.id.tv_not_open)
val Activity.tv_not_open_tips: TextView get() = findViewById(R.id.tv_not_open_tips)
/**
 * Both files declare this ViewPager2 property, so importing the two packages in one file makes the
 * name ambiguous.
 */
val Activity.vp_mode: ViewPager2 get() = findViewById(R.id.vp_mode)
