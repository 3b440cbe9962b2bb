/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for layout_music_sensitivity_color (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.layout_music_sensitivity_color.view

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SwitchCompat
import android.widget.TextView
import android.view.View
import com.velrivik.devicelib.R

val View.mode_dynamic: TextView get() = findViewById(R.id.mode_dynamic)
val View.mode_soothe: TextView get() = findViewById(R.id.mode_soothe)
val View.recommend_list: RecyclerView get() = findViewById(R.id.recommend_list)
val View.sb_sensitivity: AppCompatSeekBar get() = findViewById(R.id.sb_sensitivity)
val View.sw_color: SwitchCompat get() = findViewById(R.id.sw_color)
val View.tv_sen_value: TextView get() = findViewById(R.id.tv_sen_value)
