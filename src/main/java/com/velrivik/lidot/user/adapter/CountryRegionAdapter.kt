/*
 * Binds a country list row with a letter header, the country name in the app language, and a check
 * mark on the selected country.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSCountry

class CountryRegionAdapter : BaseRvAdapter<TSCountry> {
    /**
     * Holds the id of the selected country, and setting it redraws every row so the old check mark
     * clears.
     */
    var select: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    constructor(context: Context, list: List<TSCountry>) : super(context, list)

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_country_region_list
    }

    override fun convert(h: BaseRvHolder?, entity: TSCountry?, position: Int) {
        val textWord: TextView? = h?.getView(R.id.text_word)
        val textCountryName: TextView? = h?.getView(R.id.text_country_name)
        val imageSelect: ImageView? = h?.getView(R.id.image_select)
        // The header shows only on the first row of each run of equal word values, so the list
        // must be grouped by word. Words A, A, B give visible, gone, visible.
        if (position == 0) textWord?.visibility = View.VISIBLE
        else {
            if (entity?.word == data[position - 1].word) textWord?.visibility = View.GONE
            else textWord?.visibility = View.VISIBLE
        }
        textWord?.text = entity?.word
        // Chinese uses nameZh, and every other app language uses nameEn.
        if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) {
            textCountryName?.text = entity?.nameZh
        } else textCountryName?.text = entity?.nameEn

        // A row is marked only when its id equals select.
        imageSelect?.visibility = if (select == entity?.id) View.VISIBLE else View.GONE
    }
}
