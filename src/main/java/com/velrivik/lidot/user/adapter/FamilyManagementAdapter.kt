/*
 * Binds one family row with its translated name, a waiting-to-join label, and a selector shown
 * only for the current family.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.lidot.user.R
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily

class FamilyManagementAdapter : BaseRvAdapter<TSFamily> {
    constructor(context: Context, list: List<TSFamily>) : super(context, list)

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_management
    }

    override fun convert(h: BaseRvHolder?, entity: TSFamily?, position: Int) {
        h?.getView<TextView>(R.id.tv_family_name)?.let {
            it.text = TranslateUtils.parseString(context, entity?.familyName)
        }
        h?.getView<TextView>(R.id.tv_right_icon)?.let {
            // Flag 2 shows the waiting label, and any other flag sets empty text, which also
            // clears text left over from a recycled row.
            it.text = if (entity?.flag == 2) context.getString(R.string.user_wait_join) else ""
        }
        h?.getView<ImageView>(R.id.image_selector)?.let {
            // INVISIBLE rather than GONE keeps the selector's layout space. currFamily() is asked
            // on each bind, so the marked row follows the current family at bind time.
            it.visibility =
                if (entity?.id != BrideDexHome.getInstance().currFamily().id) View.INVISIBLE else View.VISIBLE
        }
    }
}
