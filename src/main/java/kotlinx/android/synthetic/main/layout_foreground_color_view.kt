/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for layout_foreground_color_view (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.layout_foreground_color_view

import com.velrivik.devicelib.view.DispatchRecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.velrivik.devicelib.R

val View.iv_brush: ImageView get() = findViewById(R.id.iv_brush)
val View.rcv_forcecolor: DispatchRecyclerView get() = findViewById(R.id.rcv_forcecolor)
val View.tv_forecolor_clean: TextView get() = findViewById(R.id.tv_forecolor_clean)
val View.tv_forecolor_left: TextView get() = findViewById(R.id.tv_forecolor_left)
val View.tv_forecolor_paint: TextView get() = findViewById(R.id.tv_forecolor_paint)
val View.tv_forecolor_right: TextView get() = findViewById(R.id.tv_forecolor_right)
val View.tv_forecolor_rubber: TextView get() = findViewById(R.id.tv_forecolor_rubber)
