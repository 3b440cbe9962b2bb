/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for layout_favorite_color_view (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.layout_favorite_color_view

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.velrivik.devicelib.R

val View.edit_collect: ImageView get() = findViewById(R.id.edit_collect)
val View.rb_multi_color: TextView get() = findViewById(R.id.rb_multi_color)
val View.rb_single_color: TextView get() = findViewById(R.id.rb_single_color)
val View.rcv_multi_color: RecyclerView get() = findViewById(R.id.rcv_multi_color)
val View.rcv_single_list: RecyclerView get() = findViewById(R.id.rcv_single_list)
