/*
 * Lets the user choose a colour and a brightness and returns both to the calling activity. A
 * colour can come from the saved list, which the view model loads and the observer pushes into the
 * grid adapter, or from the colour picker. Whichever pick happens last overwrites selectColor.
 * Save packs that colour and the seek bar value plus one into the "color" and "light" extras, sets
 * RESULT_OK and finishes.
 */
package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.vm.ElectricityReactionVM
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import java.util.Locale

class ERCustomizationActivity : BaseActivity<ElectricityReactionVM>() {

    private var collectionColorAdapter: MySingleColorAdapter? = null

    /**
     * Holds the most recent pick from either source. It stays 0 if the user saves without choosing
     * a colour.
     */
    private var selectColor:Int=0

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_er_customization
    }

    override fun initData() {
       vm.getLightColourList()
    }

    override fun initUi() {
        mTitleBar.setTitleText(getString(R.string.device_user_customization))

        // The adapter is created here, before the list arrives. initCollectionColor uses a safe
        // call and would silently drop a list delivered while this is still null.
        collectionColorAdapter= MySingleColorAdapter(this, false, 0)
        findViewById<RecyclerView>(R.id.collect_list).layoutManager = GridLayoutManager(this, 6)
        findViewById<RecyclerView>(R.id.collect_list).adapter = collectionColorAdapter
        collectionColorAdapter!!.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun setDefaultColor() {
            }

            override fun addColor() {
            }

            override fun colorSizeChange(num: Int) {
            }

            override fun editColor(position: Int, color: ColourBean) {
            }

            override fun selectColor(color: ColourBean) {
                // colourValue is held as text and is parsed here as a decimal integer colour.
                selectColor=color.colourValue.toInt()
            }
        })

        findViewById<ColorPickerView>(R.id.cp_color).setOnColorBackListener {
            selectColor=it
        }

        findViewById<AppCompatSeekBar>(R.id.light_seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only progress changes made while the bar is pressed update the label; changes
                // made in code leave it as it is.
                if (!seekBar.isPressed) return
                // Shows progress plus one, so a progress of 0 reads "1%". This matches the value
                // that save sends back.
                findViewById<TextView>(R.id.tv_light_value).text=String.format(Locale.getDefault(), "%d%%", progress+1)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        findViewById<TextView>(R.id.tv_save).setOnClickListener(View.OnClickListener {
            val intent = Intent().apply {
                // Uses the same plus-one offset as the label, so the returned brightness equals
                // the displayed percentage.
                putExtra("light",findViewById<AppCompatSeekBar>(R.id.light_seekbar).progress+1)
                putExtra("color",selectColor)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

    }

    override fun initLiveData() {
        // A null list is ignored and the grid stays as it was.
        vm.lightColourListLiveData.observe(this,{
            it?.let {
                initCollectionColor(it)
            }
        })
    }


    private fun initCollectionColor(collection:List<ColourBean?>){
        collectionColorAdapter?.updateList(collection)
    }

}
