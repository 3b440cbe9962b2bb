/*
 * Binds family rooms as rows, each showing a room image, the room name and a formatted device
 * count. The room image is chosen by building a drawable name from the room's image number, with
 * img01 as the fallback. Each row also has an add-room footer view, which is shown only on the
 * last row and only when the current family's userType is 0 or 3.
 */
package com.velrivik.devicelist.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.view.RoundImageView
import com.velrivik.bridedex.devicelist.R
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

class RoomListAdapter(context: Context, list: List<TSFamilyRoom>) :
    BaseRvAdapter<TSFamilyRoom>(context, list) {
    /**
     * Read from BrideDexHome on every access, so the footer follows whichever family is current when
     * a row binds.
     */
    private val family: TSFamily
        /**
         * The family is read again on each access, so the check at the last row uses the value
         * current at bind time.
         */
        private get() = BrideDexHome.getInstance().currFamily()

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.device_list_item_room
    }

    override fun convert(h: BaseRvHolder, entity: TSFamilyRoom?, position: Int) {
        val resources = context.resources
        // A null entity or null image gives a null number, and String.format with %02d renders a
        // null argument as "null".
        val roomImg: Int? =
            if (entity == null || entity.getImage() == null) null else entity.getImage()
                .toInt()
        // Pads to two digits, so image "3" gives "03" and the name home_equipment_room_img03 is
        // looked up.
        val imgStr = String.format("%02d", roomImg)
        var roomImgId =
            resources.getIdentifier("home_equipment_room_img$imgStr", "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable has the built name, so unknown numbers fall
        // back to img01.
        if (roomImgId <= 0) {
            roomImgId = R.drawable.home_equipment_room_img01
        }
        (h.getView<View>(R.id.image_icon) as RoundImageView?)?.setImageResource(roomImgId)
        (h.getView<View>(R.id.text_room_name) as TextView?)?.text = entity?.getRoomName()
        val numView = h.getView<TextView>(R.id.text_room_num)
        if (numView != null) {
            val string = context.getString(R.string.user_device_num)
            // The user_device_num string is the format pattern, filled with the room's device
            // count.
            val format = String.format(string, entity?.getDeviceNum())
            numView.text = format
        }
        val mAddRoom = h.getView<View>(R.id.layout_footer_add_room)
        // Visibility is set in both directions on every bind, so a recycled row never keeps a
        // footer from its old position.
        if (mAddRoom != null) mAddRoom.visibility =
            if (position == itemCount - 1 && (family.userType == 0 || family.userType == 3)) View.VISIBLE else View.GONE
    }
}
