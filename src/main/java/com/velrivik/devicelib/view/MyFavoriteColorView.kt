/*
 * Builds a favourites panel with two tabs, multi-colour and single-colour, each backed by its own
 * adapter and RecyclerView, plus an edit icon. Styled attributes read in the constructor supply a
 * flag for the multi-colour adapter and the drawable for the icon. The host fills the lists
 * through initCollectionColor and initMultiColor. Taps on colours, on the show-more entry and on
 * the icon are reported through ViewCallBack. Whenever list content changes or the visible tab
 * switches, the host is asked to recalculate page height, because the panel's height changes with
 * them.
 */
package com.velrivik.devicelib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.devicelib.R
import com.velrivik.tsmartlightlib.adapter.MyMultipleColorAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

import kotlinx.android.synthetic.main.layout_favorite_color_view.*

class MyFavoriteColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(
        context, attrs, defStyleAttr
    ), View.OnClickListener {

    // Read from the show_all_mutil_color attribute and passed to MyMultipleColorAdapter. It stays
    // false when no attributes are given.
    private var showMultiColor = false
    private var collectionColorAdapter: MySingleColorAdapter? = null
    private var multiColorAdapter: MyMultipleColorAdapter? = null
    private var callBack: ViewCallBack? = null
    fun setCallBack(callBack: ViewCallBack?) { this.callBack = callBack }
    // Both lists are looked up on the inflated view before addView, so they are assigned before
    // init uses them.
    lateinit var multiRcv: RecyclerView
    lateinit var singleColorRCV: RecyclerView

    // Drawable for edit_collect. The device_details_edit_icon default applies only when attributes
    // exist but omit right_icon; with null attrs the value stays 0.
    private var rightIconRes: Int = 0

    init {
        // Views created in code pass null attrs, so this block is skipped and both fields keep
        // their initial values.
        if (attrs != null) {
            val arrays = context.obtainStyledAttributes(attrs, R.styleable.MyFavoriteColorView)
            showMultiColor = arrays.getBoolean(
                R.styleable.MyFavoriteColorView_show_all_mutil_color,
                false
            )
            rightIconRes = arrays.getResourceId(
                R.styleable.MyFavoriteColorView_right_icon,
                R.drawable.device_details_edit_icon
            )
            // The TypedArray has to be recycled once its values are read.
            arrays.recycle()
        }

        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_favorite_color_view, this, false)
        multiRcv = view.findViewById(R.id.rcv_multi_color)
        singleColorRCV = view.findViewById(R.id.rcv_single_list)
        addView(view)
        init()
        initListener()
    }


    private fun init() {
        // A resource id of 0 clears the background instead of setting one.
        edit_collect.setBackgroundResource(rightIconRes)
        collectionColorAdapter = MySingleColorAdapter(context, false, 0)
        collectionColorAdapter?.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun editColor(position: Int, color: ColourBean) {

            }

            override fun addColor() {
            }

            override fun colorSizeChange(num: Int) {

            }

            override fun selectColor(color: ColourBean) {
                // The host receives the colour as an Int, converted from colourValue with toInt.
                callBack?.onSingleColorBack(color.colourValue.toInt())
            }

            override fun setDefaultColor() {

            }

        })
        singleColorRCV.layoutManager = GridLayoutManager(context, 6)
        singleColorRCV.adapter = collectionColorAdapter

        // showMultiColor must already be read at this point, which is why the attributes are
        // parsed before init runs.
        multiColorAdapter = MyMultipleColorAdapter(context, showMultiColor, false)
        multiColorAdapter?.listener = object : MyMultipleColorAdapter.OnItemClickListener {
            override fun selectColor(colors: ColourBean) {
                callBack?.onMultiColorBack(colors)
            }

            override fun showMore() {
                callBack?.multiColorShowMore()
            }
        }
        // Multi-colour entries go one per row, unlike the six-column single-colour grid.
        multiRcv.layoutManager = LinearLayoutManager(context)
        multiRcv.adapter = multiColorAdapter
    }

    private fun initListener() {
        rb_multi_color.setOnClickListener(this)
        // The multi tab starts out selected. Which list is visible at first comes from the layout,
        // not from this code.
        rb_multi_color.isSelected = true
        rb_single_color.setOnClickListener(this)
        edit_collect.setOnClickListener(this)
    }

    // Refreshes the single-colour grid, then asks for a remeasure because its row count may have
    // changed.
    fun initCollectionColor(colors: List<ColourBean>) {
        collectionColorAdapter?.updateList(colors)
        callBack?.recalculateViewPageHeight()
    }

    fun initMultiColor(colours: List<ColourBean>) {
        multiColorAdapter?.updateList(colours)
        callBack?.recalculateViewPageHeight()
    }

    // Returns the adapter's data cast to a mutable list. It relies on init having created the
    // adapter, which the constructor ensures.
    val singleColorData: MutableList<ColourBean> get() {
        return collectionColorAdapter?.data as MutableList<ColourBean>
    }

    val multiColorData: MutableList<ColourBean> get() {
        return multiColorAdapter?.data as MutableList<ColourBean>
    }

    // Switching tabs keeps the two buttons' selected states opposite and shows only the matching
    // list. It then asks for a remeasure because the visible content changes height. The edit icon
    // only forwards the tap.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rb_multi_color -> {
                rb_multi_color.isSelected = true
                rb_single_color.isSelected = false
                rcv_multi_color.visibility = View.VISIBLE
                rcv_single_list.visibility = View.GONE
                callBack?.recalculateViewPageHeight()
            }
            R.id.rb_single_color -> {
                rb_multi_color.isSelected = false
                rb_single_color.isSelected = true
                rcv_multi_color.visibility = View.GONE
                rcv_single_list.visibility = View.VISIBLE
                callBack?.recalculateViewPageHeight()
            }
            R.id.edit_collect -> {
                callBack?.rightIconClick()
            }
        }
    }

    interface ViewCallBack {
        fun onMultiColorBack(singleColor: ColourBean)
        fun multiColorShowMore()
        fun onSingleColorBack(singleColor: Int)
        fun recalculateViewPageHeight()
        fun rightIconClick()
    }

}
