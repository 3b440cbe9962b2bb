/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for activity_schedule_details (the plugin
 * can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.activity_schedule_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.smartlib.R

val Activity.iv_add_action: ImageView get() = findViewById(R.id.iv_add_action)
val Activity.rcy_action_list: RecyclerView get() = findViewById(R.id.rcy_action_list)
val Activity.rcy_device_list: RecyclerView get() = findViewById(R.id.rcy_device_list)
val Activity.recycler_time: RecyclerView get() = findViewById(R.id.recycler_time)
val Activity.tv_action_name: TextView get() = findViewById(R.id.tv_action_name)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.tv_time_select_all: TextView get() = findViewById(R.id.tv_time_select_all)
val Activity.tv_time_value: TextView get() = findViewById(R.id.tv_time_value)
val Activity.view_name: View get() = findViewById(R.id.view_name)
val Activity.view_time: View get() = findViewById(R.id.view_time)
