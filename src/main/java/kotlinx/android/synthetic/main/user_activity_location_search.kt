/*
 * The synthetic view properties that the kotlin-android-extensions plugin generated for user_activity_location_search (the
 * plugin can't be loaded here): one findViewById-backed property per view the code reaches, under the names it uses.
 */
package kotlinx.android.synthetic.main.user_activity_location_search

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.lidot.user.R

val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.image_back: ImageView get() = findViewById(R.id.image_back)
val Activity.rv_search: RecyclerView get() = findViewById(R.id.rv_search)
