/*
 * Binds device rows in one of two modes chosen by type: mode 0 marks devices from another room
 * with a hint and offers removal, and any other value offers adding. The caller sets tsFamilyRoom
 * and tsFamily, which are read on each bind to decide the hint and whether the operation icon
 * shows. Icon clicks go to the OnRoomDeviceOperationListener with the row position captured at
 * bind time.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R
import com.bridedex.core.entity.TSDevice
import com.bridedex.home.entity.TSFamily
import com.bridedex.home.entity.TSFamilyRoom

/**
 * 描述: 房间设备列表适配器
 */
class RoomDeviceAdapter(context: Context, list: List<TSDevice>, private var type: Int) :
    BaseRvAdapter<TSDevice>(context, list) {

    private var mOnRoomDeviceOperationListener: OnRoomDeviceOperationListener? = null
    /**
     * One shared set of request options: the same dark default card appears while loading, when
     * the image path is null and when loading fails.
     */
    private val options =
        RequestOptions().placeholder(R.drawable.device_card_default_dark)
            .fallback(R.drawable.device_card_default_dark)
            .error(R.drawable.device_card_default_dark)
    /**
     * Compared against each device's roomId in mode 0. While it is null, its id compares as null.
     */
    var tsFamilyRoom: TSFamilyRoom? = null
    var tsFamily: TSFamily? = null

    interface OnRoomDeviceOperationListener {
        fun onAddDevice(position: Int)

        fun onRemoveDevice(position: Int)
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_room_device_list
    }

    override fun convert(h: BaseRvHolder?, entity: TSDevice?, position: Int) {
        entity?.run {
            h?.getView<ImageView>(R.id.image_device_icon)?.let {
                Glide.with(context).load(entity.imagePath)
                    .apply(options)
                    .into(it)
            }

            h?.getView<TextView>(R.id.text_device_name)?.text = entity.deviceName

            h?.getView<TextView>(R.id.text_room_name)?.run {
                //家庭中其他房间的设备
                visibility = if (type == 0 && !roomName.isNullOrEmpty() && tsFamilyRoom?.id != entity.roomId) {
                    text = this@RoomDeviceAdapter.context.getString(R.string.user_move_device_tips, roomName)
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            //设备操作
            h?.getView<ImageView>(R.id.image_operation)?.run {
                //用户身份为 0 或 3 时可操作设备
                if ((tsFamily?.userType == 0) || (tsFamily?.userType == 3)) {
                    visibility = View.VISIBLE
                    setImageResource(if (type == 0) R.drawable.group_details_subtract_icon else R.drawable.mine_details_subtract_icon)
                    setOnClickListener {
                        if (type == 0) {
                            mOnRoomDeviceOperationListener?.onRemoveDevice(position)
                        } else {
                            mOnRoomDeviceOperationListener?.onAddDevice(position)
                        }
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    fun setOnRoomDeviceOperationListener(listener: OnRoomDeviceOperationListener) {
        mOnRoomDeviceOperationListener = listener
    }


}
