/*
 * Searches for places by keyword and returns the one the user picks. Each text change sends the
 * trimmed keyword to the view model, and an empty keyword clears the results instead. Non-null
 * search results replace listData and refresh the adapter. Tapping a row returns that PoiItem
 * under the "search" extra with RESULT_OK and closes the screen.
 */
package com.velrivik.lidot.user.ui.family

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.LocationSearchAdapter
import com.velrivik.lidot.user.vm.family.LocationSearchActivityVM
import kotlinx.android.synthetic.main.user_activity_location_search.*

class LocationSearchActivity : BaseActivity<LocationSearchActivityVM>() {

    // One list is shared by the adapter, the search observer and the click handler, and it is
    // always replaced wholesale.
    private val listData = arrayListOf<PoiItem>()

    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_location_search
    }

    override fun initUi() {
        if (layoutTitle != null) {
            // The default title bar is hidden; this layout provides its own back image.
            layoutTitle?.visibility = View.GONE
        }
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = LocationSearchAdapter(this, listData)
        et_search.requestFocus()
    }

    // Depends on initUi having already set the adapter, because the item listener below casts it
    // to LocationSearchAdapter.
    override fun initLiveData() {
        image_back.setOnClickListener(this)

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the field itself and trims it, so input of only spaces counts as empty.
                val keyword = et_search.text.toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    vm.search(this@LocationSearchActivity, keyword)
                } else {
                    // Clearing the list keeps results from an earlier keyword from staying on
                    // screen.
                    listData.clear()
                    rv_search.adapter?.notifyDataSetChanged()
                }
            }
        })

        (rv_search.adapter as LocationSearchAdapter).setOnRvItemClickListener { v, position ->
            val intent = Intent()
            intent.putExtra("search", listData[position])
            // The caller reads the chosen place from the "search" extra.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        vm.searchLiveData.observe(this) {
            // Null results leave the current list untouched.
            if (it != null) {
                listData.clear()
                listData.addAll(it)
                rv_search.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.image_back) {
            // The back image behaves like the system back button.
            onBackPressed()
        }
    }
}
