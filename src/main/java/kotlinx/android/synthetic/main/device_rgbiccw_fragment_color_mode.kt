/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for device_rgbiccw_fragment_color_mode (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.device_rgbiccw_fragment_color_mode

import androidx.appcompat.widget.AppCompatSeekBar
import com.velrivik.base.view.CircleView
import com.velrivik.base.view.ColorBarView
import com.velrivik.devicelib.view.ForegroundColorView
import androidx.fragment.app.Fragment
import com.velrivik.devicelib.view.MyFavoriteColorView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SwitchCompat
import android.widget.TextView
import android.view.View
import com.velrivik.base.view.WarmBarView
import com.velrivik.devicelib.R

/**
 * Each Fragment property first calls requireView(). That throws IllegalStateException before
 * onCreateView has returned a view or after onDestroyView, so these getters work only while the
 * fragment's view exists.
 */
val Fragment.btn_collect: View get() = requireView().findViewById(R.id.btn_collect)
/**
 * ColorBarView, CircleView and WarmBarView come from com.velrivik.base.view, while the ids come
 * from com.velrivik.devicelib.R.
 */
val Fragment.cbv_color_pick: ColorBarView get() = requireView().findViewById(R.id.cbv_color_pick)
val Fragment.cv_bg_color: CircleView get() = requireView().findViewById(R.id.cv_bg_color)
/**
 * A view with this id that is not a ForegroundColorView makes the getter throw ClassCastException.
 */
val Fragment.foregroundColorView: ForegroundColorView get() = requireView().findViewById(R.id.foregroundColorView)
val Fragment.layout_segment: View get() = requireView().findViewById(R.id.layout_segment)
val Fragment.layout_single_point: View get() = requireView().findViewById(R.id.layout_single_point)
val Fragment.mfcv: MyFavoriteColorView get() = requireView().findViewById(R.id.mfcv)
val Fragment.rcv_colors_track: RecyclerView get() = requireView().findViewById(R.id.rcv_colors_track)
/**
 * This name is also declared on View in the layout_music_sensitivity_color.view package, so which
 * one a call reaches depends on the receiver and the imports.
 */
val Fragment.recommend_list: RecyclerView get() = requireView().findViewById(R.id.recommend_list)
val Fragment.recycler_effect: RecyclerView get() = requireView().findViewById(R.id.recycler_effect)
val Fragment.seekbar_brightness: AppCompatSeekBar get() = requireView().findViewById(R.id.seekbar_brightness)
val Fragment.seekbar_point_relative_brightness: AppCompatSeekBar get() = requireView().findViewById(R.id.seekbar_point_relative_brightness)
val Fragment.seekbar_speed: AppCompatSeekBar get() = requireView().findViewById(R.id.seekbar_speed)
/**
 * Every read is a new lookup and nothing is cached, so a view replaced in the hierarchy is found
 * afresh.
 */
val Fragment.sw_color_gradient: SwitchCompat get() = requireView().findViewById(R.id.sw_color_gradient)
val Fragment.tv_all_whole: TextView get() = requireView().findViewById(R.id.tv_all_whole)
val Fragment.tv_brightness_value: TextView get() = requireView().findViewById(R.id.tv_brightness_value)
val Fragment.tv_color_gradient: TextView get() = requireView().findViewById(R.id.tv_color_gradient)
val Fragment.tv_dial_color: TextView get() = requireView().findViewById(R.id.tv_dial_color)
val Fragment.tv_point_brightness_value: TextView get() = requireView().findViewById(R.id.tv_point_brightness_value)
val Fragment.tv_single_point: TextView get() = requireView().findViewById(R.id.tv_single_point)
val Fragment.tv_speed_value: TextView get() = requireView().findViewById(R.id.tv_speed_value)
val Fragment.tv_subsection_whole: TextView get() = requireView().findViewById(R.id.tv_subsection_whole)
/**
 * Typed as plain View, so any view class with this id is accepted.
 */
val Fragment.warm_layout: View get() = requireView().findViewById(R.id.warm_layout)
/**
 * A missing id makes findViewById return null, and the non-null return type turns that into a
 * NullPointerException in the getter.
 */
val Fragment.wbv_color_pick: WarmBarView get() = requireView().findViewById(R.id.wbv_color_pick)
